/*
 * Runs a runtime-permission request for an activity or fragment as a small state machine.
 * requestPermissions asks the system with code 1202. The host must forward its results to
 * handlePermissionResult and handleActivityResult. When a permission is refused, a dialog offers
 * the app settings page, opened with code 1203, and the permissions are checked again on return.
 * The callback receives exactly one onGranted or onDenied per request and is then cleared.
 */
package app.util.permission

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.bi.baseui.R
import com.dralavo.commonutil.system.RuntimeContext
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import tv.athena.klog.api.KLog
import java.util.Arrays

/**
 * Request Permissions Helper.
 *
 */
class PermissionRequestHelper {

    /**
     * a wrapper of the [activity] or [fragment] to result permission request.
     */
    class PermissionHost {
        /**
         * Each constructor sets exactly one of these two fields, so the other one is always null.
         */
        private var activity: Activity? = null
        private var fragment: Fragment? = null

        constructor(activity: Activity) {
            this.activity = activity
        }

        constructor(fragment: Fragment) {
            this.fragment = fragment
        }

        /**
         * An activity host returns itself. A fragment host returns its activity, or the
         * application context while detached.
         */
        fun getContext(): Context {
            activity?.let { return it }
            with(fragment!!) {
                // A fragment without an activity falls back to RuntimeContext.getApplicationContext().
                return activity ?: RuntimeContext.getApplicationContext()
            }
        }

        fun requestPermissions(permissions: Array<String>, requestCode: Int) {
            // Runtime permission requests exist only from Android M onward, so older versions do
            // nothing here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
            // Activity.requestPermissions returns Unit, which is non-null, so the fragment branch
            // runs only when there is no activity.
            activity?.requestPermissions(permissions, requestCode)
                    ?: fragment!!.requestPermissions(permissions, requestCode)
        }

        fun startActivityForResult(intent: Intent, requestCode: Int) {
            activity?.startActivityForResult(intent, requestCode)
                    ?: fragment!!.startActivityForResult(intent, requestCode)
        }
    }

    private val host: PermissionHost

    private var callback: PermissionCallback? = null

    /**
     * Holds the permissions still missing after the system result. handleActivityResult checks
     * them again when the user comes back from settings.
     */
    private val deniedPermissions = ArrayList<String>()
    /**
     * Results are acted on only when the state matches the stage that expects them. This means
     * stray or repeated results are ignored.
     */
    private var requestState = Markers.RequestMarker.STATE_INITIAL

    /**
     * active constructor
     */
    constructor(activity: Activity) {
        this.host = PermissionHost(activity)
    }

    /**
     * active constructor
     */
    constructor(fragment: Fragment) {
        this.host = PermissionHost(fragment)
    }

    @Suppress("MemberVisibilityCanPrivate")
    fun hasAllPermissions(requestPermissions: List<String>): Boolean {
        // An empty list gives true, because any() on no elements is false.
        return !requestPermissions.any {
            ContextCompat.checkSelfPermission(RuntimeContext.getApplicationContext(), it) != PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * 策略分发:
     */

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1203 -> {
                // Reached only after the settings dialog opened the app settings page. The state
                // reset afterwards stops a second result from firing the callback again.
                if (requestState == Markers.RequestMarker.STATE_HANDLE_HOST_RESULT) {
                    if (hasAllPermissions(deniedPermissions)) {
                        callback?.onGranted()
                    } else {
                        callback?.onDenied()
                    }
                    requestState = Markers.RequestMarker.STATE_INITIAL_OLD
                    callback = null
                }
            }
        }
    }

    fun handlePermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            1202 -> {
                if (requestState == Markers.RequestMarker.STATE_HANDLE_RESULT) {
                    // An empty grantResults array counts as not granted, because allGranted
                    // returns false for it.
                    if (!allGranted(grantResults)) {
                        permissions.forEach {
                            // Each permission is checked again against the current state, not read
                            // from grantResults.
                            if (PermissionChecker.checkSelfPermission(host.getContext(), it)
                                            != PackageManager.PERMISSION_GRANTED) {
                                deniedPermissions.add(it)
                            }
                        }
                        // one of the permissions were denied
                        if (deniedPermissions.isNotEmpty()) {
                            KLog.i("RequestPermissionHelper", "onRequestPermissionsResult Forbidden! $deniedPermissions")
                            showSettingsDialog()
                            requestState = Markers.RequestMarker.STATE_HANDLE_HOST_RESULT
                        } else {
                            KLog.i("RequestPermissionHelper", "Some Permission had Forbidden!")
                            callback?.onDenied()
                            callback = null
                            requestState = Markers.RequestMarker.STATE_INITIAL_OLD
                        }
                    } else {
                        KLog.i("RequestPermissionHelper", "onRequestPermissionsResult Permission All Granted!")
                        callback?.onGranted()
                        callback = null
                        requestState = Markers.RequestMarker.STATE_INITIAL_OLD
                    }
                }
            }
        }
    }

    /**
     * request runtime permission
     */
    fun requestPermissions(cb: PermissionCallback, vararg permissions: String) {
        // An empty request returns without calling the callback at all.
        if (permissions.isEmpty()) return
        KLog.i("RequestPermissionHelper", "RequestPermissions ${Arrays.toString(permissions)}")
        callback = cb
        // The list is cleared first so that permissions from an earlier request are not checked
        // again.
        deniedPermissions.clear()
        // Before M, or when everything is already granted, the callback succeeds at once without
        // asking the system.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || hasAllPermissions(permissions.toList())) {
            callback?.onGranted()
            callback = null
        } else {
            host.requestPermissions(arrayOf(*permissions), 1202)
            // The system answers asynchronously, so this state is in place before
            // handlePermissionResult receives code 1202.
            requestState = Markers.RequestMarker.STATE_HANDLE_RESULT
        }
    }

    /**
     * The dialog cannot be dismissed without a button. Confirm leads to handleActivityResult, and
     * cancel ends the request as denied.
     */
    fun showSettingsDialog() {
        val builder = AlertDialog.Builder(host.getContext())
        val resource = host.getContext().resources
        builder.setMessage(resource.getString(R.string.no_permission_to_access_external_storage))
                .setCancelable(false)
                .setPositiveButton(resource.getString(R.string.confirm), DialogInterface.OnClickListener { di, i ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // A package URI points the settings screen at this app's own details page.
                    val uri = Uri.fromParts("package", host.getContext().packageName, null)
                    intent.data = uri
                    host.startActivityForResult(intent, 1203)
                })
                .setNegativeButton(resource.getString(R.string.cancel), DialogInterface.OnClickListener { di, i ->
                    KLog.i("RequestPermissionHelper", "showManualSettingsDialog Cancel!")
                    callback?.onDenied()
                    callback = null
                    requestState = Markers.RequestMarker.STATE_INITIAL_OLD
                })
        builder.create().show()
    }

    fun allGranted(values: IntArray): Boolean {
        // An empty result array, for example from an interrupted request, counts as not granted.
        if (values.isEmpty()) return false
        values.forEach { item ->
            if (item != PackageManager.PERMISSION_GRANTED) return false
        }
        return true
    }


    /**
     * Numeric states that requestState moves through: 1 before any request, 2 while waiting for
     * the system result, 3 while waiting to return from settings, and 4 once a request has
     * finished.
     */
    class Markers {
        @Retention(AnnotationRetention.RUNTIME)
        annotation class RequestMarker {
            companion object {
                // init state
                internal const val STATE_INITIAL = 1
                // return state
                internal const val STATE_HANDLE_RESULT = 2
                // say we want the result of app settings
                internal const val STATE_HANDLE_HOST_RESULT = 3
                // request finished
                internal const val STATE_INITIAL_OLD = 4
            }
        }
    }
}
