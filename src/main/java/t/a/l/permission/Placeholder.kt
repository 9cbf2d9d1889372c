/*
 * Declares an empty class with no members, constructor parameters or behavior.
 */
package t.a.l.permission

class Placeholder
