/*
 * Passes each permission result to a lazily created PermissionDelegate, which looks up the stored
 * request by code and runs its callback.
 */
package com.ui.activity

import com.ui.PermissionDelegate

abstract class PermissionBaseActivity : BaseActivity() {
    private val permissionDelegate by lazy {
        PermissionDelegate()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionDelegate.dispatchResult(this, requestCode)
    }
}
