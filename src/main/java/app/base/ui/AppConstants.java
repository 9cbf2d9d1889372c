/*
 * Final class with no members; it cannot be subclassed or extended.
 */
package app.base.ui;

public final class AppConstants {
}
