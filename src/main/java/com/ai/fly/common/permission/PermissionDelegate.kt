/*
 * Runs runtime permission requests and turns each outcome into one of two callbacks. A request
 * first checks every permission. If all are granted, or the platform is older than Android M, the
 * granted callback runs at once and nothing is stored. Otherwise the callbacks are stored under
 * the request code and the system request is started, and the host's onRequestPermissionsResult
 * must later call handlePermissionResult with the same code. The companion holds stateless helpers
 * that open this app's details page in system settings, either directly or from a prompt dialog.
 */
package com.ai.fly.common.permission

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.SparseArray
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.ai.fly.base.R

class PermissionDelegate {
    /**
     * Holds pending requests keyed by request code, each kept from the request until its result is
     * handled. Putting a code that is already pending replaces the older entry, whose callbacks
     * then never run. Entries exist only in this delegate instance.
     */
    private val permissionMap by lazy { SparseArray<PermissionRequest>(3) }

    /**
     * Reads the grant state again from the system instead of using the result arrays.
     */
    fun handlePermissionResult(context: Context, requestCode: Int) {
        val pr = permissionMap[requestCode]
        if (pr != null) {
            // The entry is removed before the callbacks run, so a callback can reuse the same
            // request code.
            permissionMap.remove(requestCode)
            val permissions = pr.permissions
            val granted = ArrayList<String>()
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permission)
                }
            }

            // granted keeps the order of permissions, so the arrays are equal exactly when every
            // permission is granted. For example, [CAMERA, RECORD_AUDIO] with only CAMERA granted
            // gives [CAMERA], and the denied callback runs. An empty permissions array counts as
            // granted.
            if (permissions.contentEquals(granted.toTypedArray())) {
                pr.grantedCallback?.run()
            } else {
                pr.deniedCallback?.run()
            }
        }
    }

    fun requestPermissions(
        activity: Activity,
        permissions: Array<String>,
        requestCode: Int,
        grantedCallback: Runnable?,
        deniedCallback: Runnable?
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            grantedCallback?.run()
            return
        }

        val deniedPermissions = ArrayList<String>()
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission)
            }
        }

        if (deniedPermissions.isEmpty()) {
            grantedCallback?.run()
            return
        }

        permissionMap.put(requestCode, PermissionRequest(permissions, grantedCallback, deniedCallback))
        // The whole array is requested, including permissions that are already granted.
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    fun requestPermissionsForFragment(
        fragment: Fragment,
        permissions: Array<String>,
        requestCode: Int,
        grantedCallback: Runnable?,
        deniedCallback: Runnable?
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            grantedCallback?.run()
            return
        }
        // A fragment with no context ends the call without running either callback.
        val context = fragment.context ?: return
        val deniedPermissions = ArrayList<String>()
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission)
            }
        }

        if (deniedPermissions.isEmpty()) {
            grantedCallback?.run()
            return
        }

        permissionMap.put(requestCode, PermissionRequest(permissions, grantedCallback, deniedCallback))
        fragment.requestPermissions(permissions, requestCode)
    }

    /**
     * Holds one pending request's permissions and callbacks.
     */
    inner class PermissionRequest(val permissions: Array<String>, val grantedCallback: Runnable?, val deniedCallback: Runnable?)

    companion object {
        fun createAppSettingsIntent(context: Context): Intent {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // NEW_TASK lets the intent start from a Context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The package URI selects this app's own details page.
            val uri = Uri.fromParts("package", context.packageName, null)
            intent.data = uri
            return intent
        }

        @JvmStatic
        fun startAppSettings(context: Context) {
            try {
                context.startActivity(createAppSettingsIntent(context))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Shows the explanation with a positive button that opens app settings and a negative
         * button that only closes the dialog.
         */
        fun showPermissionDialog(activity: Activity, content: String) {
            AlertDialog.Builder(activity)
                .setMessage(content)
                .setPositiveButton(activity.getString(R.string.base_goto_settings), GotoSettingsListener(activity))
                .setNegativeButton(activity.getString(R.string.cancel), null)
                .show()
        }

        class GotoSettingsListener(private val activity: Activity) : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                startAppSettings(activity)
            }
        }
    }
}
