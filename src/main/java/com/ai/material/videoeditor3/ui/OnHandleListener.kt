/*
 * Receives start, progress, success, error and cancel events from input component work and turns
 * them into UI updates on the owning fragment. onStart clears the cancel flag and shows a progress
 * dialog whose dismissal sets the flag again. isCanceled reports that flag or a detached fragment.
 * Every UI change is posted through runOnUiThread as a small inner Runnable. Errors are logged and
 * reported, and unless cancelled they are shown in a retry dialog. That dialog either resumes
 * through the supplied callback or asks the component to handle itself again.
 */
package com.ai.material.videoeditor3.ui

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import app.editor.handler.InputCallback
import app.editor.handler.InputComponentHandler
import app.editor.handler.InputListener
import app.jalvevan.JalveVan
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.ai.material.videoeditor3.ui.component.BaseInputComponent
import com.yy.bi.videoeditor.VideoEditException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.log.Logger

class OnHandleListener( private val fragment: BaseUserInputFragment) :
    InputListener {
        /**
         * Set when the progress dialog is dismissed and reset by each onStart. While it is true,
         * errors are not shown to the user.
         */
        private var cancel = false


    override fun onStart() {
        Logger.info(TAG, "onPreHandle")
        cancel = false
        fragment.runOnUiThread(ShowProgressRunnable())
    }

    override fun onSuccess(
        component: BaseInputComponent<*>,
        handler: InputComponentHandler<*>,
        modificationCollector: ModificationCollector
    ) {
        Logger.info(TAG, "$component Handle Success!")
        fragment.runOnUiThread(ChangedRunnable(modificationCollector))
    }

    override fun onError(
        component: BaseInputComponent<*>,
        e: VideoEditException,
        callback: InputCallback?
    ) {
        Logger.error(TAG, "$component Handle Failed!", e)
        JalveVan.getInstance().statistics.recordValue(
            "MaterialLocalVideoInputComponentFail", e.toString()
        )
        JalveVan.getInstance().report.reportEvent(
            "素材本地化视频制作UI输入器操作", fragment.mMaterialName, e.toString()
        )
        // The statistics value and report event above are sent even when cancelled or detached;
        // only the retry dialog is suppressed.
        if (fragment.isDetached || cancel) {
            return
        }
        fragment.runOnUiThread(ErrorRunnable(e, callback, component))
    }

    inner class ErrorRunnable(
        private val e: VideoEditException,
        private val callback: InputCallback?,
        private val component: BaseInputComponent<*>
    ) : Runnable {
        override fun run() {
            fragment.hideProgressDialog()
            fragment.showRetryDialog(e.uiTips, RetryClickListener())
        }

        inner class RetryClickListener : DialogInterface.OnClickListener {
            /**
             * With a callback, this restarts the progress UI via onStart and runs onFinish on the
             * main thread inside the fragment's lifecycle scope, so onFinish is dropped if that
             * scope ends first. Without a callback, the component redoes its own work.
             */
            override fun onClick(dialog: DialogInterface, which: Int) {
                val cb = callback
                if (cb != null) {
                    onStart()
                    fragment.lifecycleScope.launch(Dispatchers.Main) {
                        cb.onFinish()
                    }
                } else {
                    component.reHandle()
                }
            }
        }
    }

    fun setCancelled(cancel: Boolean) {
        this.cancel = cancel
    }

    override fun isCanceled():Boolean{
        return fragment.isDetached || cancel
    }

    inner class ShowProgressRunnable : Runnable {
        override fun run() {
            if (fragment.isDetached) {
                return
            }
            // Runs only when the fragment is added and has a context, since getString needs one.
            // preChanged fires right after the dialog appears.
            if (fragment.isAdded && fragment.context != null) {
                val progressInfo = fragment.getString(R.string.video_editor_progress_wait)
                fragment.showProgressDialog(progressInfo, DismissListener())
                fragment.mOnChangedListener?.preChanged()
            }
        }

        inner class DismissListener : VEBaseFragment.DismissCallback {
            override fun onDismiss() {
                setCancelled(true)
            }
        }
    }

    override fun onCancel() {
        Logger.info(TAG, "OnHandleListener onCancel()")
        fragment.runOnUiThread(CancelRunnable())
    }

    override fun onProgress(progress: Int) {
        fragment.runOnUiThread(ProgressPercentRunnable(progress))
    }

    inner class ProgressPercentRunnable(private val progress: Int) : Runnable {
        override fun run() {
            // Replaces the dialog text with a percentage, so 42 becomes 42%. Nothing happens if
            // there is no dialog.
            fragment.progressDialog?.setMessage("$progress%")
        }
    }

    inner class CancelRunnable : Runnable {
        override fun run() {
            fragment.mOnChangedListener?.onCancel()
        }
    }

    /**
     * Hides the dialog before handing the collected modifications to the change listener.
     */
    inner class ChangedRunnable(private val modificationCollector: ModificationCollector) : Runnable {
        override fun run() {
            fragment.hideProgressDialog()
            fragment.mOnChangedListener?.onChanged(modificationCollector)
        }
    }

    companion object {
        private const val TAG = "UserInputFragment"
    }
}
