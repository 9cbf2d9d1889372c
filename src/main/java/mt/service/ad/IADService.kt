/*
 * Defines the ad service: initialization, adding ad configs as a string or a ServerADConfig,
 * clearing them, and checking, showing, building and destroying ads by integer id.
 */
package mt.service.ad

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import androidx.annotation.Keep
import sdk.ad.core.AdSet
import sdk.ad.core.AdShowListener

@Keep
interface IADService {
    fun initializeAds(context: Context)
    fun addADConfig(config: String)
    fun addADConfig(config: ServerADConfig)
    fun clearADConfig()
    fun canShowAD(adId : Int) : Boolean
    fun showADIfCould(adId: Int, activity: Activity?, container: ViewGroup?, listener: AdShowListener?): Boolean
    /**
     * The result is nullable, so callers must handle a missing answer as well as true and false.
     */
    fun limitAdTrack(context: Context): Boolean?
    fun createAdSet(adId: Int, activity: Activity?, container: ViewGroup?): AdSet?
    fun destroyAd(adId: Int)
    fun adid(context: Context): String?

    companion object
}
