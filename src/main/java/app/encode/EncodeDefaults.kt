/*
 * Declares an empty internal class with no members or behavior.
 */
package app.encode

internal class EncodeDefaults
