/*
 * Forwards each activity resume and pause to Adjust.onResume and Adjust.onPause; every other
 * lifecycle callback is an empty override.
 */
package app.attribution

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.adjust.sdk.Adjust

/**
 * Activity 生命周期跟踪。
 * 将 onPause / onResume 转发给 Adjust SDK。
 */
class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        // Called once per resumed activity, so moving between two activities of the app gives a
        // pause for the old one followed by a resume for the new one.
        Adjust.onResume()
    }

    override fun onActivityPaused(activity: Activity) {
        Adjust.onPause()
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(
        activity: Activity, outState: Bundle
    ) {
    }

    override fun onActivityDestroyed(activity: Activity) {}
}
