/*
 * Shows a non-cancelable progress dialog for material making, with an SVGA animation, a progress
 * bar and message, a native ad for non-members, and a close button revealed after a delay.
 * Construction sizes the window, binds the views, starts parsing the animation and loads the ad,
 * so every lateinit view is set before any public method runs. show() starts the animation and
 * schedules the close-button reveal after durationSeconds. dismiss() stops the animation, hides
 * the button and cancels a pending reveal, while the dismiss listener destroys the ad loader.
 * setDuration must be called before show() to affect the delay.
 */
package app.material.edit.impl

import ad.banner.BannerAd
import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.ad.GpAdIdConfig
import app.common.util.thread.ThreadUtils
import app.dialog.DialogProvider
import com.ai.fly.R
import com.ai.fly.login.LoginService
import com.dralavo.ad.GpAdService
import com.dralavo.commonutil.system.RuntimeContext
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import androidx.annotation.StringRes
import com.opensource.svgaplayer.SVGADrawable
import java.lang.ref.WeakReference
import tv.athena.core.axis.Axis

class MaterialMakeDialog(context: Activity) : DialogProvider {

    // 广告加载器
    private var adLoader: BannerAd? = null

    private val svgaParser = SVGAParser(RuntimeContext.getApplicationContext()) // 加载 svga 文件

    private val activity: Activity? = context

    /**
     * Seconds before the close button appears; with 0 the reveal is posted with no delay.
     */
    private var durationSeconds: Long = 0

    private val dialog = Dialog(context, R.style.com_dialog).apply {
        setContentView(R.layout.dialog_material_make_progress)
    }

    private lateinit var closeIv: ImageView

    private lateinit var animationView: SVGAImageView

    private lateinit var progressBar: ProgressBar

    private lateinit var messageView: TextView

    private lateinit var adContainer: FrameLayout

    /**
     *  延时显示关闭按钮
     */
    class CloseButtonRevealRunnable(closeTv: ImageView) : Runnable {
        /**
         * The reference is weak so a pending reveal does not hold the close button strongly while
         * it waits on the main handler.
         */
        private val closeButtonRef: WeakReference<ImageView> = WeakReference(closeTv)
        override fun run() {
            closeButtonRef.get()?.let {
                it.visibility = View.VISIBLE
            }
        }
    }

    private lateinit var closeTvShownRunnable: Runnable

    init {
        // Falls back to landscape when resources or configuration are missing.
        val orientation = context.resources?.configuration?.orientation ?: Configuration.ORIENTATION_LANDSCAPE
        val landscape = orientation == Configuration.ORIENTATION_LANDSCAPE
        val dm = DisplayMetrics()
        dialog.window?.windowManager?.defaultDisplay?.getMetrics(dm)
        // Landscape uses half the screen width and portrait uses 80%; for example, a 1080 px wide
        // portrait screen gives 864 px.
        dialog.window?.attributes?.width = if (landscape) {
            (dm.widthPixels * 0.5).toInt()
        } else {
            (dm.widthPixels * 0.8).toInt()
        }
        // Reassigning the attributes makes the window apply the changed width.
        dialog.window?.attributes = dialog.window?.attributes
        dialog.setCancelable(false)
        // bindViews must run before loadAdIfNeeded, which uses adContainer.
        bindViews()
        bindDismissListener()
        loadAdIfNeeded()
    }

    override fun getDialog(): Dialog {
        return dialog
    }

    private fun bindViews() {
        closeIv = dialog.findViewById(R.id.closeIv)
        animationView = dialog.findViewById(R.id.animationSIv)
        progressBar = dialog.findViewById(R.id.progressPb)
        messageView = dialog.findViewById(R.id.messageTv)
        adContainer = dialog.findViewById(R.id.adContainerFl)

        // The animation starts only once parsing completes, and parse errors are ignored, leaving
        // the view without a drawable.
        getSvgaParser().decodeFromAssets("material_making.svga", object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val svgaDrawable = SVGADrawable(videoItem)
                animationView.setImageDrawable(svgaDrawable)
                animationView.startAnimation()
            }

            override fun onError() {
            }
        })
    }

    fun isShowing(): Boolean {
        return dialog.isShowing
    }

    private fun loadAdIfNeeded() {
        val loginService = Axis.getService(LoginService::class.java)
        // Members see no ad, and a missing login service is treated as a non-member.
        if (loginService != null && loginService.isMember()) {
            return
        }

        // Any missing ad config or placement id ends loading without an ad.
        val geIds = GpAdIdConfig.getAdmobIds() ?: return
        val adId = geIds.materialEditCompositeAdId ?: return
        if (activity == null) {
            return
        }
        // The container is cleared so only the newly created ad view is shown.
        adContainer.removeAllViews()
        adLoader = Axis.getService(GpAdService::class.java)?.createDialogNativeUnifiedAdLoader()
        adLoader?.let {
            val view = it.createAdView(activity, placement = adId)
            view?.let { adView ->
                adView.layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                adContainer.addView(adView)
            }
        }
        adLoader?.loadAd()
    }

    fun setDuration(duration: Long) {
        this.durationSeconds = duration
    }

    fun setCancelableOnOutsideTouch(cancelable: Boolean) {
        dialog.setCanceledOnTouchOutside(cancelable)
    }

    fun applyThemeRes(@StringRes themeRes: Int) {
    }

    fun setCloseClickListener(clickListener: View.OnClickListener) {
        closeIv.setOnClickListener(clickListener)
    }

    private fun bindDismissListener() {
        // The ad loader is released on every dismissal, including the one made by dismiss().
        dialog.setOnDismissListener { adLoader?.destroy() }
    }

    fun updateProgress(progress: Int) {
        progressBar.progress = progress
        // The percentage is formatted through a string resource; with progress 40, the template
        // receives 40.
        messageView.text = activity?.getString(R.string.video_make_progress, progress)
    }

    fun show() {
        if (activity == null || activity.isDestroyed) {
            return
        }
        dialog.show()
        // This restarts the animation after an earlier dismiss() stopped it.
        if (!animationView.isAnimating) {
            animationView.startAnimation()
        }
        // Each show() creates a new runnable, and only the latest one is kept for removal in
        // dismiss().
        closeTvShownRunnable = CloseButtonRevealRunnable(closeIv)
        // Seconds are converted to milliseconds, so a duration of 3 gives 3000 ms.
        ThreadUtils.getMainHandler().postDelayed(closeTvShownRunnable, durationSeconds * 1000)
    }

    /**
     * closeTvShownRunnable is lateinit and is assigned only in show(), so it is removed only once set.
     */
    fun dismiss() {
        dialog.dismiss()
        animationView.stopAnimation()
        // After dismissal the button is gone, so after a later show() it appears only when that
        // show's reveal runs.
        closeIv.visibility = View.GONE
        if (::closeTvShownRunnable.isInitialized) {
            ThreadUtils.getMainHandler().removeCallbacks(closeTvShownRunnable)
        }
    }

    fun getSvgaParser(): SVGAParser {
        return svgaParser
    }
}
