/*
 * Holds one process-wide on/off switch, true until setEnabled changes it.
 */
package app.material.edit.impl

private var enabled: Boolean = true

fun isEnabled() = enabled

fun setEnabled(value: Boolean) {
    enabled = value
}
