/*
 * Declares an empty final class with no fields or methods.
 */
package app.legacy;

public final class EmptyStubT {}
