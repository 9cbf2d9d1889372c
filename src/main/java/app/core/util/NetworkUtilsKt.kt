/*
 * Adds an extension that checks network availability with the app context, logging the error and
 * returning false if the check throws.
 */
@file:JvmName("NetworkUtilsKt")

package app.core.util

import tv.athena.klog.api.KLog
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo

fun NetworkUtils.isNetworkAvailable(): Boolean {
    return try {
        this.isNetworkAvailable(RuntimeInfo.getAppContext())
    } catch (throwable: Throwable) {
        KLog.e("NetworkUtils", "isNetworkAvailable Error!", throwable)
        false
    }
}
