/*
 * Declares an empty class with no fields or methods.
 */
package app.player.state.map

class InputHolder {
}
