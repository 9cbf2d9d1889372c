/*
 * Declares no members.
 */
package app.picker;

public final class PickerConstants {
}
