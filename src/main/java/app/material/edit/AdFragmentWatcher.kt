package app.material.edit

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.common.util.thread.ThreadUtils
import app.jalvevan.Lifecycle2

/**
 * 当 admob 的广告页面（AdActivity）暂停或恢复时，延迟通知当前实现了 [Lifecycle2] 的 Fragment
 */
internal class AdFragmentWatcher(private val application: Application) : Application.ActivityLifecycleCallbacks {

    private var activity: Activity? = null

    private var pendingRunnable: Runnable? = null

    //当前需要刷新的 Fragment，仅在实现了 [Lifecycle2] 时生效
    private var fragment: Fragment? = null


    /**
     * Acts only when the last resumed activity's class name contains the AdMob AdActivity name and
     * the fragment implements Lifecycle2. It then schedules close() 500 ms later. Each call
     * replaces pendingRunnable, so unregister() can remove only the latest one.
     */
    private fun postAdFragmentRefresh() {
        activity?.let {
            if (it.javaClass.name.contains("com.google.android.gms.ads.AdActivity")) {
                //仅在 Fragment 实现了 Lifecycle2 的情况下才需要刷新
                if (fragment is Lifecycle2) {
                    pendingRunnable = Runnable {
                        // The fragment is read again when the runnable runs, so a fragment set
                        // during the delay is the one checked, and close() runs only while it is
                        // added and implements Lifecycle2.
                        val current = fragment
                        if (current is Lifecycle2 && current.isAdded) {
                            current.close()
                        }
                    }
                    ThreadUtils.getMainHandler().postDelayed(pendingRunnable!!, 500)
                }
            }
        }
    }

    fun register() {
        application.registerActivityLifecycleCallbacks(this)
    }

    fun setFragment(fragment: Fragment?) {
        this.fragment = fragment
    }

    fun unregister() {
        application.unregisterActivityLifecycleCallbacks(this)

        //移除尚未执行的刷新任务
        pendingRunnable?.let {
            ThreadUtils.getMainHandler().removeCallbacks(it)
        }
    }

    /**
     * This uses the activity recorded at the last resume, so leaving the ad page posts a second
     * refresh.
     */
    override fun onActivityPaused(activity: Activity) {
        postAdFragmentRefresh()
    }

    override fun onActivityResumed(activity: Activity) {
        // This is set before posting so that the check sees the activity that just resumed.
        this.activity = activity
        this@AdFragmentWatcher.postAdFragmentRefresh()
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }
}
