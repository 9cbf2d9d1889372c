/*
 * Banner contract: create a placement's view, optionally sized in dp, then load it and forward
 * page lifecycle calls.
 */
package ad.banner

import android.content.Context
import android.view.View

interface BannerAd {
    /** 创建广告视图，可根据宽高指定尺寸。 */
    fun createAdView(context: Context, widthDp: Int = -1, heightDp: Int = -1, placement: String): View?
    /** 加载广告。 */
    fun loadAd()
    /** 页面恢复时调用。 */
    fun resume()
    /** 页面暂停时调用。 */
    fun pause()
    /** 释放广告资源。 */
    fun destroy()
}
