/*
 * Module-internal base declaring suppress(cause, exception) for subclasses to implement.
 */
package unnamed

internal abstract class PlatformSupport {
    abstract fun suppress(cause: Throwable, exception: Throwable)
}
