/*
 * Empty ListItem implementation that adds no fields or behaviour of its own.
 */
package app.ui.dialog2;

public class DefaultListItem implements ListItem {
}
