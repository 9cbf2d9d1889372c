/*
 * Declares an empty class with no members, constructor parameters or behavior.
 */
package t.a.l.api

class Placeholder
