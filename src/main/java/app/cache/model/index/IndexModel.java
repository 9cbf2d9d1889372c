/*
 * An empty final class with no fields or methods declared.
 */
package app.cache.model.index;

public final class IndexModel {
}
