/*
 * Declares MiscMarker, an empty class that carries no state or logic.
 */
package app.misc2

class MiscMarker
