/*
 * Declares an empty class with no members, constructor parameters or behavior.
 */
package t.a.l.permission.dialog

class Placeholder
