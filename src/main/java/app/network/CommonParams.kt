/*
 * Carries parameters shared by network requests; every field defaults to zero or an empty string.
 */
package app.network

class CommonParams(
    val versionCode: Int = 0,
    val timestamp: Long = 0,
    val userAgent: String = "",
    val deviceId: String = "",
    val country: String = ""
)
