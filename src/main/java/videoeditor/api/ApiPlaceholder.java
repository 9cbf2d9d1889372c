/*
 * An empty final class with no members; it cannot be subclassed and does nothing.
 */
package videoeditor.api;

public final class ApiPlaceholder {
}
