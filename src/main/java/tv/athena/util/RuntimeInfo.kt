/*
 * Keeps process-wide runtime settings as mutable singleton state that Java can read as static
 * fields. Each setter writes one field and returns this object, so initialization calls can be
 * chained.
 */
package tv.athena.util

import android.annotation.SuppressLint
import android.content.Context

/**
 * 运行时信息，需要初始化
 */
@SuppressLint("StaticFieldLeak")
object RuntimeInfo {
    @JvmField
    var isDebug: Boolean = false
    @JvmField
    var enabled = true
    @JvmField
    var packageName: String = ""
    @JvmField
    var processName: String? = ""
    private lateinit var sAppContext: Context

    @JvmStatic
    fun getAppContext(): Context {
        return sAppContext
    }

    fun setAppContext(context: Context): RuntimeInfo {
        sAppContext = context
        return this
    }

    fun setDebug(debug: Boolean): RuntimeInfo {
        isDebug = debug
        return this
    }

    fun setEnabled(enable: Boolean): RuntimeInfo {
        enabled = enable
        return this
    }

    fun setPackageName(packageName: String): RuntimeInfo {
        // The qualified name is needed because the parameter shadows the field.
        RuntimeInfo.packageName = packageName
        return this
    }

    fun setProcessName(processName: String): RuntimeInfo {
        RuntimeInfo.processName = processName
        return this
    }
}
