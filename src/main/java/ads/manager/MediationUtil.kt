package ads.manager

import app.ads.core.GpAdContext
import app.ads.core.GpAdLogger
import com.google.android.gms.ads.nativead.NativeAd
import tv.athena.util.RuntimeInfo

/**
 * 中介工具类.
 */
object MediationUtil {

    /**
     * 广告位是否打开.
     *
     * @return true：已打开，false：未打开
     */
    fun isAdEnabled(): Boolean {
        return GpAdContext.isEnabled
    }

    /**
     * 检测中介来源的广告是否可以展示. 该方法判断来源于admob的广告是否可展示，展示判断参照isDebug
     *
     * @param nativeAd native广告
     * @return true: 可展示, false: 不可展示
     */
    fun canShowNativeAd(nativeAd: NativeAd): Boolean {
        // Returns true for any source in a debug build. Otherwise only ads served through AdMob's
        // own adapter pass, and a null responseInfo counts as not AdMob.
        val isDebug = RuntimeInfo.isDebug
        val className = nativeAd.responseInfo?.mediationAdapterClassName
        val isAdSourceAdMob = "com.google.ads.mediation.admob.AdMobAdapter" == className
        GpAdLogger.log("MediationUtil", "MediationUtil isAdSourceAdMob:${isAdSourceAdMob}")
        return isDebug || isAdSourceAdMob
    }

}
