/*
 * Supplies the pro editor callback that opens the result screen, passing the activity and post
 * parameters straight to ProEditResultActivity.launch.
 */
package app.server.api

import android.app.Activity

import com.ai.material.pro.IProCallback
import com.ai.material.pro.bean.ProMaterialPostParam
import com.ai.material.pro.post.ProEditResultActivity

class ProResultNavigator : IProCallback {

    override fun gotoResultActivity(activity: Activity, param: ProMaterialPostParam) {
        ProEditResultActivity.launch(activity, param)
    }
}
