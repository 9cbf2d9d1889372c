package app.core.util

import t.a.i.b.b_2
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo

fun NetworkUtils.isNetworkAvailable(): Boolean {
    return try {
        this.k(RuntimeInfo.getAppContext())
    } catch (throwable: Throwable) {
        b_2.d("NetworkUtils", "isNetworkAvailable Error!", throwable)
        false
    }
}
