/*
 * Declares an empty final class with no fields or methods.
 */
package f.r.v.b.holder;

public final class PlaceholderC {
}
