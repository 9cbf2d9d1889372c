/*
 * Declares an empty class with no members or behavior.
 */
package app.misavik.ui

class GalleryUtils {
}
