/*
 * Declares an empty class with no state or behavior.
 */
package app.timeline

class ReservedMarker {

}
