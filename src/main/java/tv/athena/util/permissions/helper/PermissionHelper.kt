/*
 * Lazily creates one shared main-looper Handler and one instance of each permission checker on
 * first access. Kotlin's default lazy is synchronized, so every caller gets the same object.
 */
package tv.athena.util.permissions.helper

import android.os.Handler
import android.os.Looper
import tv.athena.util.permissions.checker.DoubleChecker
import tv.athena.util.permissions.checker.StrictChecker

/**
 * desc   : 权限帮助类
 */
object PermissionHelper {
    val MAIN_HANDLER: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    val STRICT_CHECKER: StrictChecker by lazy {
        StrictChecker()
    }

    val DOUBLE_CHECKER: DoubleChecker by lazy {
        DoubleChecker()
    }

}
