package app.event

/**
 * Posted on the EventBus when the selected main tab is tapped again: the tab's list scrolls to
 * the top (and refreshes when [refresh]). [target] and [type] both name the tab.
 */
class ScrollTopEvent(@JvmField val target: String, @JvmField val refresh: Boolean) {

    @JvmField
    val type: String = target

    companion object {
        const val TAB_HOME = "tab_home"
        const val TAB_ME = "tab_me"
        /** The template feed (MaterialHomeFragment) lives under the home tab. */
        const val TARGET_MATERIAL = TAB_HOME
        /** The status-video feed (StatusHomeFragment) lives under the me tab. */
        const val TYPE_STATUS = TAB_ME
    }
}
