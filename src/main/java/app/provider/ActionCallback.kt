/*
 * Single-method callback whose execute takes no arguments and returns nothing.
 */
package app.provider

interface ActionCallback {
    fun execute()
}
