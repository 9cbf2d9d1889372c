/*
 * Keeps a list of every Activity between its creation and destruction, using application lifecycle
 * callbacks, and finishes the ones that are the AdMob ad Activity when asked. Call register first:
 * before that the list stays empty, so finishAdActivities returns at once and closes nothing.
 */
package app.ads

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * - 关闭 第三方广告打开的 Activity
 */
object ActivityTracker {

    // Google AdMob 广告页的类名
    private const val AD_CLOSE_ACTIVITIES_GP_ADMOB = "com.google.android.gms.ads.AdActivity"

    // 所有已创建且尚未销毁的 Activity
    private val activities = ArrayList<Activity>()

    /**
     * 强制关闭广告 Activity , 如果有
     */
    fun finishAdActivities() {

        if( activities.isEmpty()) return

        for (activity in activities) {
            // The match is on the exact runtime class name, so a subclass or another SDK's ad
            // Activity is left open.
            val className = activity::class.java.name
            // Activities already marked destroyed are skipped, so finish is only called on ones
            // still alive.
            if (className == AD_CLOSE_ACTIVITIES_GP_ADMOB && !activity.isDestroyed) {
                activity.finish()
            }
        }
    }

    fun register(application: Application) {

        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Each Activity is added on creation and removed on destruction, so the list holds
                // an Activity only for its lifetime.
                activities.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }

            // The remaining callbacks are left empty because only creation and destruction change
            // the list.
            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }
        })
    }

}
