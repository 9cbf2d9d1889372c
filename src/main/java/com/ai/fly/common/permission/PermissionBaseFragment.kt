/*
 * Gives fragments based on BaseFragment2 the same helpers as the permission base activity, using
 * the host activity wherever a Context is needed. While the fragment has no activity, each helper
 * does nothing or reports the permission as not granted. Requests are made through the fragment,
 * so results arrive at this fragment's onRequestPermissionsResult. It forwards them to the
 * delegate that stored the callbacks.
 */
package com.ai.fly.common.permission

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.base.ui.BaseFragment2

abstract class PermissionBaseFragment : BaseFragment2() {
    private val mPermissionDelegate by lazy { PermissionDelegate() }

    /**
     * 判断权限是否获取
     *
     * @param permission 权限
     */
    fun isPermissionGranted(permission: String): Boolean {
        val activity = activity
        // Returns false while detached, even if the permission is actually granted.
        return (activity != null
                && ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * 跳转权限设置页
     */
    fun gotoPermissionSettingPage() {
        activity?.let {
            PermissionDelegate.startAppSettings(it)
        }
    }

    /**
     * 显示询问去设置界面
     *
     * @param content 显示文字（申请什么权限详情说明）
     */
    fun showPermissionDialog(content: String) {
        activity?.let {
            PermissionDelegate.showPermissionDialog(it, content)
        }
    }

    /**
     * 请求权限
     */
    fun requestPermission(
        permission: Array<String>,
        requestCode: Int,
        grantedCallback: Runnable?,
        deniedCallback: Runnable?
    ) {
        // If the fragment has no context yet, the delegate returns without calling either
        // callback.
        mPermissionDelegate.requestPermissionsForFragment(
            this@PermissionBaseFragment,
            permission,
            requestCode,
            grantedCallback,
            deniedCallback
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Without an activity the stored request stays pending and no callback runs.
        activity?.let {
            mPermissionDelegate.handlePermissionResult(it, requestCode)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
