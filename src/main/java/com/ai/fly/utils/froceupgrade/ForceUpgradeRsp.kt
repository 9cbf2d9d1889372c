/*
 * Gson-mapped response of the forced-upgrade check. The service treats forceUpdate 1 as a required
 * upgrade and saves adPlatform to preferences.
 */
package com.ai.fly.utils.froceupgrade

import androidx.annotation.Keep
import com.ai.fly.base.bean.BasicRestResponse
import com.google.gson.annotations.SerializedName

/**
 * 强制升级
 */

@Keep
class ForceUpgradeRsp : BasicRestResponse() {
    var data: UpgradeData? = null

    /**
     * If force_update is missing, forceUpdate stays 0, which the service treats as no forced
     * upgrade.
     */
    data class UpgradeData(
        @SerializedName(value = "force_update")
        var forceUpdate: Int = 0, // 是否强制升级，1=是
        @SerializedName(value = "version_range")
        var versionRange: List<String>? = null, // 强制版本范围
        @SerializedName(value = "ad_platform")
        var adPlatform: String? = null // 广告平台
    ) {
        override fun toString(): String {
            return "ForceUpgrade(forceUpgrade=$forceUpdate, versionRange=$versionRange, adPlatform=$adPlatform)"
        }
    }
}
