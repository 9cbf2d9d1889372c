package app.component.marker;

/**
 * Declares no members and carries no behaviour.
 */
public interface Marker {

}
