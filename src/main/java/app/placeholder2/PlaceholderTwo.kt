/*
 * Declares PlaceholderTwo, an empty class that carries no state or logic.
 */
package app.placeholder2

class PlaceholderTwo
