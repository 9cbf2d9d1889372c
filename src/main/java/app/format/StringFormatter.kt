/*
 * Formats a string with arguments, returning it unchanged when none are given or formatting fails.
 */
@file:JvmName("StringFormatter")

package app.format

/**
 * Text formatting bridge.
 */
fun String.formatCompat(vararg args: Any?): String {
    return try {
        if (args.isEmpty()) this else String.format(this, *args)
    } catch (ex: Exception) {
        this
    }
}
