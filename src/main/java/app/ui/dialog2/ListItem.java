package app.ui.dialog2;

/**
 * Marker type with no methods; any class can implement it to be used as a list entry.
 */
public interface ListItem { }
