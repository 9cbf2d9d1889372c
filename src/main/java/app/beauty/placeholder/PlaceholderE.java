/*
 * Declares an empty final class with no fields or methods.
 */
package app.beauty.placeholder;

public final class PlaceholderE {}
