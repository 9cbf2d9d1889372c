/*
 * Declares ClickMarker, an empty class with no members or behavior.
 */
package app.click2

class ClickMarker
