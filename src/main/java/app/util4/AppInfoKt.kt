/*
 * Reads build-time app info: a channel string from PackerNg, or "official" when the context is
 * null, the runtime is debug or the lookup fails, and the integer SvnBuildVersion from manifest
 * meta-data, or 0 on failure.
 */
package app.util4

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import tv.athena.util.PackerNg
import tv.athena.util.RuntimeInfo

/**
 * @desc 获取APP的渠道信息
 */
 fun getChannel(context: Context?): String {
    return try {
        // Debug runtimes skip the lookup, so they always report "official".
        if (context == null || RuntimeInfo.isDebug) {
            null
        } else {
            //try-unpack
            PackerNg.getChannel(context)
        }
    } catch (e: Exception) {
        Log.e("", e.toString())
        null
    } ?: "official"
}

/**
 * @desc 获取apk打包时的版本号（svn版本）
 */
fun getSvnBuildVersion(context: Context?): Int {
    if (context == null) {
        return 0
    }
    try {
        val pn = context.packageName
        val ai = context.packageManager.getApplicationInfo(pn, PackageManager.GET_META_DATA)
        return ai.metaData.getInt("SvnBuildVersion")
    } catch (e: Exception) {
        Log.e("", e.toString())
    }
    return 0
}
