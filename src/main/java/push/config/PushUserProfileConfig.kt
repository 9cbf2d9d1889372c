package push.config

import push.model.PushUserProfile

/** The signed-in user's name and avatar, for pushes that show the user's profile. */
interface PushUserProfileConfig {
    fun getSimpleUserProfile(): PushUserProfile
}
