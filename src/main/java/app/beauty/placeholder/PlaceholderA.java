/*
 * Declares an empty public class with no fields or methods.
 */
package app.beauty.placeholder;

public class PlaceholderA {
}
