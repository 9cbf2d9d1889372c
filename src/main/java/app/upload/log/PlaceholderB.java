/*
 * Declares an empty final class with no fields or methods.
 */
package app.upload.log;

public final class PlaceholderB {
}
