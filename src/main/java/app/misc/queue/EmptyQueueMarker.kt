/*
 * Declares an empty internal marker class with no members.
 */
package app.misc.queue

internal class EmptyQueueMarker
