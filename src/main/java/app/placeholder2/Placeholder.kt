/*
 * Declares Placeholder, an empty class with no members or behavior.
 */
package app.placeholder2

class Placeholder
