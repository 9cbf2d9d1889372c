/*
 * An empty final class; it declares no fields or methods.
 */
package app.cache.model.entry;

public final class EntryModel {
}
