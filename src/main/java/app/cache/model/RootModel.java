/*
 * An empty final class; it declares no fields or methods.
 */
package app.cache.model;

public final class RootModel {
}
