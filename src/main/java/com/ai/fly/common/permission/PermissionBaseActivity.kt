/*
 * Gives activities helpers that check a permission, open this app's system settings page, show a
 * go-to-settings prompt and request permissions with callbacks. Requests go through one lazily
 * created PermissionDelegate per activity instance, which stores the callbacks by request code.
 * onRequestPermissionsResult must reach that delegate for the callbacks to run.
 */
package com.ai.fly.common.permission

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.ai.fly.base.BaseActivity

abstract class PermissionBaseActivity : BaseActivity() {
    private val mPermissionDelegate by lazy { PermissionDelegate() }

    /**
     * 判断权限是否获取
     *
     * @param permission 权限
     */
    fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 跳转权限设置页
     */
    fun gotoPermissionSettingPage() {
        PermissionDelegate.startAppSettings(this)
    }

    /**
     * 显示询问去设置界面
     *
     * @param content 显示文字（申请什么权限详情说明）
     */
    fun showPermissionDialog(content: String) {
        PermissionDelegate.showPermissionDialog(this, content)
    }

    /**
     * 请求权限
     */
    fun requestPermission(permissions: Array<String>, requestCode: Int, grantedCallback: Runnable?, deniedCallback: Runnable?) {
        // The granted callback may run at once, before this returns, if every permission is
        // already granted or the platform predates runtime permissions.
        mPermissionDelegate.requestPermissions(this, permissions, requestCode, grantedCallback, deniedCallback)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The delegate ignores grantResults and checks each permission again itself. A request
        // code with no pending entry is ignored.
        mPermissionDelegate.handlePermissionResult(this, requestCode)
    }
}
