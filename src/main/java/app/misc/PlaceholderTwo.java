/*
 * An empty final class with no members; it cannot be subclassed and does nothing.
 */
package app.misc;

public final class PlaceholderTwo {
}
