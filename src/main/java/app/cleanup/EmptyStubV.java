/*
 * Declares an empty final class with no fields or methods.
 */
package app.cleanup;

public final class EmptyStubV {}
