/*
 * Holds a process-wide user agent suffix, which stays null until setUserAgentSuffix is called.
 */
package app.web.callback

object UserAgentHolder {
    private var userAgentSuffix: String? = null

    fun getUserAgentSuffix() = userAgentSuffix

    fun setUserAgentSuffix(sUserAgentSuffix: String) {
        UserAgentHolder.userAgentSuffix = sUserAgentSuffix
    }
}
