package push.config

/** Whether the app is in the background, and how often background pushes may be checked. */
interface PushAppStateConfig {
    fun isEnabled(): Boolean

    fun getBackgroundInterval(): Int

    fun isAppBackground(): Boolean
}
