/*
 * Holds a user's name, local avatar path and original avatar URL. The Gson field names are fixed
 * by SerializedName, and toString prints all three.
 */
package app.profile

import com.google.gson.annotations.SerializedName

data class PushSimpleUserProfile(
    @SerializedName("name")
    var name: String?,
    @SerializedName("avatarLocalPath")
    var avatarLocalPath: String?,
    @SerializedName("avatarOriginUrl")
    var avatarOriginUrl: String?
) {
    override fun toString(): String {
        return "PushSimpleUserProfile(name=$name, avatarLocalPath=$avatarLocalPath, avatarOriginUrl=$avatarOriginUrl)"
    }
}
