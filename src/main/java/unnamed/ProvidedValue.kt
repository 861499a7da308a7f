/*
 * Module-internal interface with no members.
 */
package unnamed

internal interface ProvidedValue
