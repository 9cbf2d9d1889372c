/*
 * Returns true, which blocks the ad load, for members. Otherwise the result comes from
 * AppOpenAdFilter.
 */
package app.ads

import com.ai.fly.login.LoginService
import ad.filter.KeyFilter
import tv.athena.core.axis.Axis

/**
 * 会员广告 过滤器
 */
class MemberAdFilter: KeyFilter {

    private val appOpenAdFilter: AppOpenAdFilter = AppOpenAdFilter()

    override fun accepts(adId: String): Boolean {
        var loginService = Axis.getService(LoginService::class.java)
        // Comparing with true means a missing LoginService counts as a non-member and falls
        // through to the app-open check.
        if (loginService?.isMember() == true) {
            // 是会员取消所有广告加载
            return true
        }

        if( appOpenAdFilter.accepts(adId) ) {
            return true
        }

        return false
    }
}
