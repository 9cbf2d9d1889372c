/*
 * Application base that holds app-wide state: a static INSTANCE, a list of live activities, a
 * count of started activities, and foreground flags. onCreate publishes INSTANCE, registers the
 * activity lifecycle callbacks and a process lifecycle observer, then sets up routing and
 * reporting. isMainProcess and initProcessImportance both ask ActivityManager for the entry
 * matching the current pid; the second records whether the process was foreground or visible at
 * that moment.
 */
package com.ai.fly.base

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Process
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.ai.fly.base.report.ReportHelper
import com.alibaba.android.arouter.launcher.ARouter
import com.dralavo.commonutil.system.RuntimeContext

open class BaseApplication : Application() {
    /**
     * Activities in creation order; each is added in onActivityCreated and removed in
     * onActivityDestroyed, so the list holds those not yet destroyed. Only this class can replace
     * the list.
     */
    var activities = ArrayList<Activity>()
        private set
    
    /**
     * Only initProcessImportance sets this, so it stays false until that method runs.
     */
    private var isForegroundLaunch = false
    /**
     * Number of started but not yet stopped activities: plus one on start and minus one on stop,
     * so it is 0 when all are stopped.
     */
    private var curActivityCount: Int = 0
    /**
     * Set by the ProcessLifecycleOwner observer; it is false until the first process ON_START, so
     * appIsBackGround reads true before then.
     */
    private var onForeground: Boolean = false

    companion object {
        @SuppressLint("StaticFieldLeak")
        var INSTANCE: Application? = null

    }

    fun isMainProcess(context: Context): Boolean {
        try {
            // 强制类型转换
            // 等同于(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val processInfoList = am.runningAppProcesses
            val pkgName = context.packageName
            val myPid = Process.myPid()
            for (info in processInfoList) {
                // The main process is the entry for this pid whose process name equals the package
                // name; a null list or any exception ends in false.
                if (info.pid == myPid && pkgName == info.processName) {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)

        // attachBaseContext runs before onCreate, so RuntimeContext is ready before any of the
        // setup there.
        RuntimeContext.init(this)

    }

    fun registerActivityCallbacks(application: Application) {
        application.registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
            }

            override fun onActivityStarted(activity: Activity) {
                ++curActivityCount
            }

            override fun onActivityResumed(activity: Activity) {

            }

            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityStopped(activity: Activity) {
                --curActivityCount

            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }
        })
    }

    fun registerProcessObserver() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onBackground() {
                onForeground = false
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            fun onForeground() {
                onForeground = true
            }
        })
    }

    val appIsBackGround: Boolean
        get() = !onForeground

    fun getAppIsForeGroundLaunch(): Boolean {
        return isForegroundLaunch
    }

    fun initProcessImportance(context: Context) {
        try {
            val activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val importance =
                activityManager?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.importance
            // Example: IMPORTANCE_FOREGROUND or IMPORTANCE_VISIBLE gives true; a missing service
            // or no matching pid leaves importance null and gives false.
            isForegroundLaunch =
                importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                        importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
            Log.i("BaseApplication", "isForegroundLaunch = $isForegroundLaunch")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // 获取全局的application
        INSTANCE = applicationContext as Application
        registerActivityCallbacks(this)
        registerProcessObserver()
        //init app arouter
        app.nav.RouteRegistry.registerAll()
        ARouter.init(this)
        ReportHelper.init(this)

    }

}
