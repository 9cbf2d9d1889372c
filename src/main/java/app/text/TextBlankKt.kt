package app.text

/**
 * Returns true when the string is null or contains only characters up to ' '.
 */
public fun String?.isBlank(): Boolean {
    // Trims every character up to ' ', control characters included, not only spaces.
    return this.isNullOrEmpty() || this.trim { it <= ' ' }.isEmpty()
}
