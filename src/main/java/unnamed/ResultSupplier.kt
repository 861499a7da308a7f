/*
 * Zero-argument function type whose invoke operator lets instances be called like lambdas.
 */
package unnamed

internal interface ResultSupplier<out T> : Function<T> {
    operator fun invoke(): T
}
