/*
 * Base fragment for the editor screens, with lifecycle-aware running of work, posting to the main
 * thread, toasts and one shared progress dialog. onAttach stores the application context that the
 * toast helpers use. runWhenResume queues runnables that are drained in order by onResume and
 * thrown away by onDestroy. The progress dialog is created on first show and then reused; every
 * show replaces its message and dismiss callback.
 */
package com.ai.material.videoeditor3.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import app.jalvevan.JalveVan
import app.widget.LoadingDialog2

open class VEBaseFragment : Fragment() {
    // 进度提示框
    var progressDialog: LoadingDialog2? = null
    /**
     * The handler is tied to the main looper, so runOnUiThread runs actions on the UI thread no
     * matter which thread posts them.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }


    private val runnableList by lazy { arrayListOf<Runnable>() }

    lateinit var appContext: Context

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // showToast(resId) reads this lateinit field, so calling it before onAttach throws.
        this.appContext = context.applicationContext
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending runnables are dropped without being run.
        runnableList.clear()
    }

    override fun onResume() {
        super.onResume()
        // Each runnable is removed before it runs, so if it calls runWhenResume it runs at once
        // rather than being queued again.
        while (runnableList.isNotEmpty()) runnableList.removeAt(0).run()
    }

    // 未到 RESUMED 时暂存，待 onResume 时执行
    fun runWhenResume(runnable: Runnable) {
        // A DESTROYED lifecycle is below INITIALIZED, so a runnable passed in after destruction is
        // silently ignored.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            runnable.run()
        } else if (lifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED)) {
            runnableList.add(runnable)
        }
    }

    fun runOnUiThread(action: Runnable, delayMillis: Long = 0) {
        // A delay of zero or less posts the action with no delay.
        if (delayMillis <= 0) handler.post(action) else handler.postDelayed(action, delayMillis)
    }

    fun showToast(format: String, vararg args: Any) {
        JalveVan.getInstance().toast.text(String.format(format, *args))
    }

    fun showToast(resId: Int, vararg args: Any) {
        JalveVan.getInstance().toast.text(appContext.getString(resId, *args))
    }

    /**
     * 显示进度框
     *
     * @param message 提示文字
     * @param callback 进度框关闭时的回调
     */
    fun showProgressDialog(message: String? = null, callback: DismissCallback? = null) {
        val context = activity ?: return
        if (context.isFinishing || isDetached) {
            return
        }
        // The dialog is created only once; later calls reuse it and swap in the new callback and
        // message.
        if (progressDialog == null) {
            progressDialog = LoadingDialog2().apply {
                this.setMessage(message ?: "")
            }
        }
        progressDialog?.setDismissCallback(DismissListener(callback))
        progressDialog?.setMessage(message ?: "")
        progressDialog?.showLoading(context, "loading progress")
    }

    fun hideProgressDialog() {
        val context = activity ?: return
        if (context.isFinishing || isDetached) {
            return
        }
        progressDialog?.apply {
            // Hiding only when it is showing keeps the instance for the next showProgressDialog.
            if (this.isShowing()) {
                hide()
            }
        }
    }

    fun interface DismissCallback {
        fun onDismiss()
    }
}
