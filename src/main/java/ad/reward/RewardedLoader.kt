/*
 * Rewarded contract: load a placement with a required listener, check readiness, show on an
 * activity, then release.
 */
package ad.reward

import android.app.Activity
import android.content.Context

interface RewardedLoader {
    fun load(context: Context?, placement: String, listener: RewardListener)
    fun show(activity: Activity?, placement: String?)
    fun isReady(): Boolean
    fun release()
}
