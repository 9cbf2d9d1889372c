/*
 * Inflates the ad tip layout as a detached View, or returns null when there is no Context.
 */
package ads.manager

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.dralavo.overseaads.R

object AdTipViewFactory {
    @SuppressLint("InflateParams")
    fun createAdTipView(context: Context?): View? {
        if (context == null) {
            return null
        }
        // A null root means the XML root's layout_ attributes are not applied here; the caller
        // attaches the View to a parent.
        return LayoutInflater.from(context).inflate(R.layout.view_ad_tip, null)
    }

}
