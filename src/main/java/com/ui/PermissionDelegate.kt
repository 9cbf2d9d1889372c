/*
 * Keeps pending permission requests by request code and, when a result arrives, runs that
 * request's granted or denied callback. The companion object builds and starts the system
 * app-details settings screen for this app. dispatchResult removes an entry before running its
 * callback, so each stored request fires at most once.
 */
package com.ui

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.util.SparseArray
import androidx.core.content.PermissionChecker

class PermissionDelegate {
    private val permissionMap: SparseArray<PermissionRequest> by lazy {
        SparseArray<PermissionRequest>(3)
    }

    /**
     * Rechecks each listed permission with PermissionChecker instead of reading the grant results;
     * an unknown request code does nothing.
     */
    fun dispatchResult(context: Context, requestCode: Int) {
        permissionMap.get(requestCode)?.let {
            permissionMap.remove(requestCode)
            val granted =
                it.permissions.filter { PermissionChecker.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
            // filter keeps the original order, so the arrays match only when every permission is
            // granted now; two asked and one granted runs deniedAction.
            if (it.permissions.contentEquals(granted.toTypedArray())) {
                it.grantedAction?.run()
            } else {
                it.deniedAction?.run()
            }
        }
    }

    inner class PermissionRequest {
        lateinit var permissions: Array<String>
        var grantedAction: Runnable? = null
        var deniedAction: Runnable? = null
    }

    companion object {
        private fun buildSettingsIntent(context: Context): Intent {

                // The "package" URI with this app's package name opens this app's own details
                // page, and NEW_TASK lets a non-Activity context start it.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.data = Uri.fromParts("package", context.packageName, null)
                return intent

        }

        /** A button of the permission-explanation dialog sends the user to the app's settings page. */
        @JvmStatic
        fun onPermissionDialogClick(context: Context) {
            openAppSettings(context)
        }

        @JvmStatic
        fun openAppSettings(context: Context) {
            // If the settings screen cannot be started, the exception is printed and not rethrown.
            try {
                context.startActivity(buildSettingsIntent(context))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
