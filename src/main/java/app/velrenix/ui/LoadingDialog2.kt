/*
 * Wraps a non-cancelable progress dialog that shows an SVGA animation, a percent bar with a
 * message, and a close button revealed after a delay. The dialog is built and sized at
 * construction. bindViews then looks up its child views and starts decoding the animation asset.
 * show posts a delayed task that reveals the close button. dismiss hides the button and removes
 * any pending task, so each show restarts the delay.
 */
package app.velrenix.ui

import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.common.util.thread.ThreadUtils
import com.opensource.svgaplayer.SVGADrawable
import app.ui.dialog2.ListItem
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.velrenix.R
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.lang.ref.WeakReference

class LoadingDialog2(private val activity: Activity) : ListItem {

    val svgaParser = SVGAParser(RuntimeContext.getApplicationContext())

    private val dialog: Dialog = Dialog(activity, R.style.com_dialog).also {
        it.setContentView(R.layout.tmplate_make_progress_dialog)
        // Without resources the dialog assumes landscape. A 1080 px wide screen gives 540 px in
        // landscape and 864 px in portrait.
        val orientation: Int = activity.resources?.configuration?.orientation ?: Configuration.ORIENTATION_LANDSCAPE
        val isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE

        val dm = DisplayMetrics()
        it.window?.windowManager?.defaultDisplay?.getMetrics(dm)
        val displayWidth: Int = dm.widthPixels
        val params = it.window?.attributes
        params?.width = (displayWidth * if (isLandscape) 0.5 else 0.8).toInt()

        it.window?.attributes = params
        it.setCancelable(false)
    }

    /**
     * This block must follow the dialog property, since initializers run in declaration order. The
     * lateinit views declared below get assigned here.
     */
    init {
        bindViews()
    }

    private lateinit var closeImage : ImageView
    private lateinit var animationView: SVGAImageView
    private lateinit var progressBar: ProgressBar
    private lateinit var messageView : TextView

    private fun bindViews() {
        closeImage = dialog.findViewById(R.id.closeIv)

        animationView = dialog.findViewById(R.id.animationSIv)

        progressBar = dialog.findViewById(R.id.progressPb)

        messageView = dialog.findViewById(R.id.messageTv)

//        load animation
        svgaParser.decodeFromAssets("template_making.svga", object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawable = SVGADrawable(videoItem)
                animationView.setImageDrawable(drawable)
                animationView.startAnimation()
            }

            override fun onError() {

            }
        })
    }

    fun setCanceledOnTouchOutside(cancel: Boolean) {
        dialog.setCanceledOnTouchOutside(cancel)
    }

    fun setCloseClickListener(listener: View.OnClickListener) {
        closeImage.setOnClickListener(listener)
    }

    private var progress: Int = 0

    fun getProgress(): Int = progress

    /**
     * The value is not clamped and goes straight to the bar and the formatted message; 45 shows
     * video_make_progress filled with 45.
     */
    fun setProgress(percent: Int) {
        progress = percent

        progressBar.progress = progress
        messageView.text = activity.getString(R.string.video_make_progress, progress)
    }

    // Delay before the close button is shown, in seconds
    var delayMillis : Long = 0

    fun dismiss() {
        dialog.dismiss()
        animationView.stopAnimation()

        // The button is hidden again so the next show keeps it out of sight until the delayed task
        // runs.
        closeImage.visibility = View.GONE
        // This guard is needed because dismiss may run before any show has created closeRunnable.
        if (::closeRunnable.isInitialized) ThreadUtils.getMainHandler().removeCallbacks(closeRunnable)
    }

    fun show() {
        // Nothing happens once the activity is destroyed, including no delayed reveal.
        if (!activity.isDestroyed) {
            dialog.show()

            if (!animationView.isAnimating) {
                animationView.startAnimation()
            }

            // Removing the earlier task first means repeated show calls leave only one pending
            // reveal.
            if (::closeRunnable.isInitialized) ThreadUtils.getMainHandler()?.removeCallbacks(closeRunnable)
            closeRunnable = ShowCloseRunnable(closeImage)
            // delayMillis is treated as seconds here, so 3 gives a 3000 ms delay.
            ThreadUtils.getMainHandler()?.postDelayed(closeRunnable, delayMillis * 1000)
        }
    }

    lateinit var closeRunnable: Runnable

    /**
     * The button is held through a weak reference, so the delayed post does not keep the view
     * reachable.
     */
    class ShowCloseRunnable(closeTv: ImageView) : Runnable {
        private val closeRef = WeakReference (closeTv)
        override fun run() {
            closeRef.get()?.visibility = View.VISIBLE
        }
    }

}
