/*
 * Declares an empty class with no members or body.
 */
package app.picker.ui

class ResourceSelectorCompanion
