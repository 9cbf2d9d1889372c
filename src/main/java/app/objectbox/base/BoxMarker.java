/*
 * Empty class with no fields or methods.
 */
package app.objectbox.base;

public class BoxMarker {

}
