package app.ui.util;

/**
 * Declares an empty class with no fields, methods or constructors.
 */
public class EmptyStubC {
}
