/*
 * Declares an empty internal marker class with no members.
 */
package app.misc.record

internal class EmptyRecordMarker
