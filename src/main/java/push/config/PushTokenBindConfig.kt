package push.config

/** Binds a push channel's device token ("FCM", ...) to this user on the app's server. */
interface PushTokenBindConfig {
    fun bindToken(channelType: String, deviceToken: String?)
}
