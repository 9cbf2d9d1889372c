/*
 * Declares an empty final class with no members.
 */
package app.videotrim;

public final class EmptyHolder {
}
