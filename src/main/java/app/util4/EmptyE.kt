/*
 * Declares an empty class with no members.
 */
package app.util4

class EmptyE
