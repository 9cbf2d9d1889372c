/*
 * Declares ImageSpare, an empty class with no members or behavior.
 */
package app.image

class ImageSpare
