/*
 * Builds a PushUserProfile from the name and avatar fields of MainService's simple user profile.
 */
package app.reserved

import com.ai.fly.main.MainService
import push.config.PushUserProfileConfig
import push.model.PushUserProfile
import tv.athena.core.axis.Axis

class UserProfileProvider : PushUserProfileConfig {
    override fun getSimpleUserProfile(): PushUserProfile {
        // When MainService or its profile is missing, all three fields become null instead of the
        // call failing.
        val simpleUserProfile = Axis.getService(MainService::class.java)?.simpleUserProfile
        return PushUserProfile(
                simpleUserProfile?.name,
                simpleUserProfile?.avatarLocalPath,
                simpleUserProfile?.avatarOriginUrl
        )
    }
}
