/*
 * Exposes an empty no-argument lambda to Java as a static field.
 */
package tv.athena.util

@JvmField
val NetworkStrictlyAvailableAction = {
}
