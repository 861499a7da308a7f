/*
 * Single-method interface whose provide() returns a nullable ProvidedValue.
 */
package unnamed

internal interface ResultProvider {
    fun provide(): ProvidedValue?
}
