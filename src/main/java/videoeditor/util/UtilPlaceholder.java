/*
 * A final class with no members; it cannot be subclassed and does nothing.
 */
package videoeditor.util;

public final class UtilPlaceholder {
}
