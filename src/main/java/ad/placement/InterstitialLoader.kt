/*
 * Interstitial contract: load a placement with an optional listener, check readiness, show on an
 * activity, then release.
 */
package ad.placement

import android.app.Activity
import android.content.Context

interface InterstitialLoader {
    fun load(context: Context, placement: String, listener: PlacementListener?)
    fun show(activity: Activity?, placement: String?)
    fun isReady(): Boolean
    fun release()
}
