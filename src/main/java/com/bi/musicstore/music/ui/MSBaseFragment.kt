/*
 * Base fragment with a network check that shows a toast, plus a loading dialog and a progress
 * dialog. Each dialog is created on first show, kept in its field and reused on later shows. The
 * show methods do nothing while the fragment is detached or its activity is finishing or
 * destroyed. The hide methods do nothing if the dialog was never created.
 */
package com.bi.musicstore.music.ui

import android.content.DialogInterface
import androidx.fragment.app.Fragment
import com.bi.musicstore.R
import com.bi.musicstore.music.ui.widget.MSLoadingDialog
import com.bi.musicstore.music.ui.widget.MSProgressDialog
import app.util.permission.ToastUtil
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo

open class MSBaseFragment : Fragment() {

    private var mLoadingDialog: MSLoadingDialog? = null
    private var mProgressDialog: MSProgressDialog? = null

    /**
     * 网络是否可用，如果不可用则进行提示
     */
    fun checkNetToast(): Boolean {
        val isNetworkConnected = NetworkUtils.isNetworkConnected(RuntimeInfo.getAppContext())
        if (!isNetworkConnected) {
            ToastUtil.show(R.string.music_store_network_unavailable)
        }
        return isNetworkConnected
    }

    /**
     * 隐藏加载弹框
     */
    fun hideLoadingDialog() {
        // Dismisses only a visible dialog and keeps the instance for the next show.
        if (mLoadingDialog?.isShowing == true) {
            mLoadingDialog?.dismiss()
        }
    }

    /**
     * 隐藏加载进度弹框
     */
    fun hideProgressDialog() {
        // Dismisses without checking isShowing. When the dialog was never created, the safe call
        // makes this a no-op.
        mProgressDialog?.dismiss()
    }

    /**
     * 显示loading dialog
     * @param listener 取消监听
     */
    fun showLoadingDialog(listener: DialogInterface.OnCancelListener? = null) {
        // activity is null when the fragment is detached, so the whole block is skipped.
        activity?.run {
            // Skips showing a dialog on a window that is going away, which would raise a window
            // error.
            if (!isFinishing && !isDestroyed) {
                if (mLoadingDialog == null) {
                    mLoadingDialog = MSLoadingDialog(this)
                }
                // The listener is replaced on every call, so a call with the default null removes
                // any earlier listener.
                mLoadingDialog?.setOnCancelListener(listener)
                // Repeated calls keep one visible dialog instead of showing it again.
                if (mLoadingDialog?.isShowing == false) {
                    mLoadingDialog?.show()
                }
            }
        }
    }

    /**
     * 显示进度弹框
     */
    fun showProgressDialog(progress: Int, listener: DialogInterface.OnCancelListener? = null) {
        activity?.run {
            if (!isFinishing && !isDestroyed) {
                if (mProgressDialog == null) {
                    // Message, outside-touch behaviour and initial progress are set only once,
                    // when the dialog is first created.
                    mProgressDialog = MSProgressDialog(this).also {
                        it.setMessage(it.context.getString(R.string.music_store_loading))
                        // manually cancel dismiss
                        it.setCanceledOnTouchOutside(false)
                        it.setProgress(0)
                    }
                }
                mProgressDialog?.setOnCancelListener(listener)
                // Later calls only update progress, so calls with 10 and then 60 move the same
                // dialog's bar.
                mProgressDialog?.setProgress(progress)
                if (mProgressDialog?.isShowing == false) {
                    mProgressDialog?.show()
                }
            }
        }
    }
}
