package push.model

/** The user's name and avatar (local file and original URL) as push notifications show them. */
data class PushUserProfile(
    val name: String?,
    val avatarLocalPath: String?,
    val avatarOriginUrl: String?
)
