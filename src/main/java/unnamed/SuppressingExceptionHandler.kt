/*
 * Overrides suppress to record the second throwable on the first through addSuppressed.
 */
package unnamed

internal open class SuppressingExceptionHandler : PlatformSupport() {

    override fun suppress(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}
