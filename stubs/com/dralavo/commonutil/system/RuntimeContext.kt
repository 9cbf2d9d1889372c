// Stand-in for com.dralavo.commonutil.system.RuntimeContext from the maker's "commonutil" SDK, which
// no registry serves. It keeps the application context handed to init() and answers package,
// process and version questions from it.
package com.dralavo.commonutil.system

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

@SuppressLint("StaticFieldLeak")
object RuntimeContext {

    @Volatile
    private var sContext: Context? = null

    /**
     * Keeps the application context of [context]; null clears it, so the getters fall back to the
     * running Application.
     */
    @JvmStatic
    fun init(context: Context?) {
        sContext = context?.applicationContext ?: context
    }

    /**
     * The context given to [init], else the process's current Application. Throws when neither
     * exists.
     */
    @JvmStatic
    fun getApplicationContext(): Context {
        return sContext ?: currentApplication()
        ?: throw IllegalStateException("RuntimeContext.init has not been called")
    }

    @JvmStatic
    fun getContext(): Context = getApplicationContext()

    @JvmStatic
    val apkContext: Context
        get() = getApplicationContext()

    @JvmStatic
    fun getPackageName(): String = getApplicationContext().packageName

    /**
     * The name of the process this code runs in; the package name when the system does not say.
     */
    @JvmStatic
    fun getCurProcessName(): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()?.let { if (it.isNotEmpty()) return it }
        }
        val context = getApplicationContext()
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val pid = Process.myPid()
        am?.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName?.let { return it }
        return context.packageName
    }

    /**
     * versionName from the package manager; "" when the package is not found or has none.
     */
    @JvmStatic
    fun getAppVersion(): String {
        val context = getApplicationContext()
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    private fun currentApplication(): Context? {
        return try {
            Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication")
                .invoke(null) as? Context
        } catch (e: Exception) {
            null
        }
    }
}
