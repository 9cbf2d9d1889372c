/*
 * Empty interface with no members, usable only as a type marker.
 */
package app.base.ui;

public interface AppComponent {
}
