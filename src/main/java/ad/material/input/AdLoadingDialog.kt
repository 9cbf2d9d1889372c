/*
 * Shows a progress dialog that cannot be cancelled while an ad loads. It is 80% of the screen
 * width in portrait and 50% in landscape. Call setListenerAndTimeouts before show, because show
 * starts a CountDownTimer from the stored timeout and tick interval. That timer calls the
 * listener's onTick2 on each tick and onFinished at the end. show also posts a task that makes the
 * dialog cancelable after 20 seconds. dismiss removes that task and cancels the timer, so neither
 * reaches the listener or the dialog afterwards.
 */
package ad.material.input

import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.os.CountDownTimer
import android.util.DisplayMetrics
import android.widget.ProgressBar
import android.widget.TextView
import app.dialog.DialogProvider
import com.ai.fly.R
import app.common.util.thread.ThreadUtils
import java.lang.ref.WeakReference
import app.log.Logger

/**
 * @Desc: 广告加载对话框
 */
class AdLoadingDialog(context: Activity) : DialogProvider {
    private val TAG = "AdLoadingDialog"
    private var countDownTimer: CountDownTimer? = null
    /**
     * These two defaults (2000 ms tick, 6000 ms timeout) apply only if setListenerAndTimeouts is
     * never called; that method has its own defaults of 8000 and 2000.
     */
    private var tickIntervalMs = 2000L
    private var timeoutMs = 6000L
    private var listener: LoadingListener? = null

    /**
     * Kept so dismiss can remove the pending task from the shared handler.
     */
    private var timeoutTask: DialogTimeoutTask? = null
    private val context: Activity
    private val dialog: Dialog
    private lateinit var progressBar: ProgressBar

    init {
        this.context = context
        dialog = Dialog(context, R.style.com_dialog)
        dialog.setContentView(R.layout.dialog_material_gp_ad_load)
        // 取不到方向时按横屏处理
        val isPortrait: Boolean =
            (context.resources?.configuration?.orientation
                ?: Configuration.ORIENTATION_LANDSCAPE) != Configuration.ORIENTATION_LANDSCAPE
        val dM = DisplayMetrics()
        dialog.window?.windowManager?.defaultDisplay?.getMetrics(dM)
        val params = dialog.window?.attributes
        // For example, a 1080 px wide portrait screen gives 864 px, and a 2340 px wide landscape
        // screen gives 1170 px.
        params?.width = if (isPortrait) (dM.widthPixels * 0.8).toInt() else (dM.widthPixels * 0.5).toInt()
        dialog.window?.attributes = params
        // The user cannot back out until DialogTimeoutTask runs or dismiss is called.
        dialog.setCancelable(false)
        // Must follow setContentView, because findViewById searches the layout set there. dismiss
        // relies on progressBar having been assigned here.
        bindViews()
    }

    override fun getDialog(): Dialog {
        return dialog
    }

    /**
     * Removing the task keeps a late setCancelable from reaching a dismissed dialog. Setting the
     * timer to null lets a later startCountDown build a fresh one.
     */
    fun dismiss() {
        dialog.dismiss()
        progressBar.clearAnimation()
        timeoutTask?.let {
            ThreadUtils.getHandler().removeCallbacks(it)
        }

        countDownTimer?.cancel()
        countDownTimer = null
    }

    fun bindViews() {
        progressBar = dialog.findViewById(R.id.progressPb)
        val tvContent: TextView = dialog.findViewById(com.ai.fly.pay.R.id.messageTv)
    }

    fun setListenerAndTimeouts(
        listener: LoadingListener, timeoutMs: Long = 8000, tickIntervalMs: Long = 2000
    ) {
        this.listener = listener
        this.tickIntervalMs = tickIntervalMs
        this.timeoutMs = timeoutMs
    }

    fun startCountDown() {
        // Cancels any earlier timer so that a second call does not leave two timers calling the
        // listener.
        countDownTimer?.cancel()
        // With timeoutMs 8000 and tickIntervalMs 2000, onTick2 fires about every 2 s and
        // onFinished fires at about 8 s.
        countDownTimer = object : CountDownTimer(timeoutMs, tickIntervalMs) {
            override fun onFinish() {
                Logger.debug(TAG, "countDownTimer onFinish")
                listener?.onFinished()
            }

            override fun onTick(millisUntilFinished: Long) {
                Logger.debug(TAG, "countDownTimer millisUntilFinished:$millisUntilFinished")
                listener?.onTick2()
            }
        }
        countDownTimer?.start()
    }

    interface LoadingListener {
        fun onTick2()
        fun onFinished()
    }

    fun show() {
        // Skips showing a window for an activity that is already destroyed; in that case neither
        // the timer nor the timeout task is started.
        if (context != null && !context.isDestroyed) {
            dialog.show()
            startCountDown()
            timeoutTask = DialogTimeoutTask(this)
            // Twenty seconds after show, the dialog becomes cancelable even if the listener never
            // dismisses it.
            ThreadUtils.getHandler().postDelayed(timeoutTask!!, 20000)
        }
    }

    /**
     * Holds the dialog weakly, so the delayed handler post does not keep the dialog or its
     * activity reachable.
     */
    private class DialogTimeoutTask(biDialog: DialogProvider) : Runnable {
        private val dialogRef: WeakReference<DialogProvider> = WeakReference<DialogProvider>(biDialog)

        override fun run() {
            val biDialog = dialogRef.get()
            if (biDialog != null) {
                val dialog = biDialog.getDialog()
                dialog?.setCancelable(true)
            }
        }
    }
}
