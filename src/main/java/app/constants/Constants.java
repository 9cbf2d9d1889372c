/*
 * Declares an empty final class with no fields, constants or methods.
 */
package app.constants;

public final class Constants {
}
