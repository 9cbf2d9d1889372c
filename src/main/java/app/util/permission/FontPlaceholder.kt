/*
 * Declares an empty class with no members.
 */
package app.util.permission

class FontPlaceholder
