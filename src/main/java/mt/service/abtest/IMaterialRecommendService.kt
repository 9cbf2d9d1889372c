/*
 * Supplies a view built for an activity, or null when none is returned.
 */
package mt.service.abtest

import android.app.Activity
import android.view.View
import androidx.annotation.Keep

@Keep
interface IMaterialRecommendService {
    fun createLayout(activity: Activity): View?
}
