/*
 * Declares an empty class with no members, state or constructor logic.
 */
package app.empty

class EmptyHolder
