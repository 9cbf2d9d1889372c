/*
 * Declares a class whose only member is an empty companion object.
 */
package app.core.util

class UtilsHolder {
    companion object
}
