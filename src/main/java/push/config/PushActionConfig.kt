package push.config

/** Opens what a push's action names when the user taps it. */
interface PushActionConfig {
    fun onAction(action: String)
}
