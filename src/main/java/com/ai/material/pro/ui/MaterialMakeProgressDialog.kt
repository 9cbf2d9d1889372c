/*
 * Implements ProgressDialog2 over a plain Dialog for a material-making job. The property
 * initializer builds and sizes the dialog, then init looks up its views, starts decoding the
 * looping SVGA animation and, for non-members, loads a native banner ad into the container. show()
 * restarts the animation if needed and schedules the close button to appear after the configured
 * delay, while dismiss() stops both and hides the button again. The dialog's dismiss listener
 * destroys the ad loader, and setShowCloseBtnDelay only takes effect if called before show().
 */
package com.ai.material.pro.ui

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
import androidx.annotation.StringRes
import com.ai.fly.login.LoginService
import com.ai.material.proeditorimpl.R
import com.dralavo.ad.GpAdService
import com.dralavo.commonutil.system.RuntimeContext
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import ad.banner.BannerAd
import app.ad.GpAdIdConfig
import app.jalvevan.ProgressDialog2
import app.common.util.thread.ThreadUtils
import com.opensource.svgaplayer.SVGADrawable
import tv.athena.core.axis.Axis
import java.lang.ref.WeakReference

/**
 * Progress dialog shown while a material is being made, with an SVGA animation
 * and, for non-members, a native ad.
 */
class MaterialMakeProgressDialog(private val context: Activity) : ProgressDialog2 {
    private val svgaParser = SVGAParser(RuntimeContext.getApplicationContext())

    /**
     * Width is half the screen in landscape and 80% otherwise, with landscape assumed when the
     * orientation is unavailable; for example a 1080 px wide portrait screen gives 864 px. The
     * dismiss listener reads gpAdLoader only at dismiss time, after every property has been
     * initialized.
     */
    private val dialog: Dialog = Dialog(context, R.style.com_dialog).apply {
        setContentView(R.layout.pro_make_progress_dialog)
        val orientation = context.resources?.configuration?.orientation ?: Configuration.ORIENTATION_LANDSCAPE
        val isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE
        val d = DisplayMetrics()
        window?.windowManager?.defaultDisplay?.getMetrics(d)
        val lp = window?.attributes
        lp?.width = (d.widthPixels * if (isLandscape) 0.5 else 0.8).toInt()
        window?.attributes = lp
        setCancelable(false)
        setOnDismissListener {
            gpAdLoader?.destroy()
        }
    }

    private var gpAdLoader: BannerAd? = null
    private lateinit var closeIv: ImageView
    private lateinit var progressPb: ProgressBar
    private lateinit var messageTv: TextView
    private lateinit var adContainerFl: FrameLayout
    private lateinit var animationSIv: SVGAImageView

    private var closeButtonDelayShownDuration: Int = 0
    private lateinit var closeTvShownRunnable: Runnable

    fun getParser(): SVGAParser {
        return svgaParser
    }

    /**
     * Runs after the property initializers, so the dialog exists before its views are looked up,
     * and setAdView depends on adContainerFl from initView.
     */
    init {
        initView()
        setAdView()
    }

    /**
     * Holds the close button through a WeakReference, so a pending delayed post does not keep a
     * strong reference to the view.
     */
    class CloseShownRunnable(closeTv: ImageView) : Runnable {
        private val closeTv: WeakReference<ImageView> = WeakReference(closeTv)
        override fun run() {
            closeTv.get()?.visibility = View.VISIBLE
        }
    }

    private fun initView() {
        closeIv = dialog.findViewById(R.id.closeIv)
        animationSIv = dialog.findViewById(R.id.animationSIv)
        progressPb = dialog.findViewById(R.id.progressPb)
        messageTv = dialog.findViewById(R.id.messageTv)
        adContainerFl = dialog.findViewById(R.id.adContainerFl)
        // The animation only starts in the completion callback; on error the image view stays
        // empty.
        svgaParser.decodeFromAssets("material_making.svga", object : SVGAParser.ParseCompletion {
            override fun onError() {
            }

            override fun onComplete(svgaVideoEntity: SVGAVideoEntity) {
                val drawable = SVGADrawable(svgaVideoEntity)
                animationSIv.setImageDrawable(drawable)
                animationSIv.startAnimation()
            }
        })
    }

    private fun setAdView() {
        // check is VIP
        val isMember = Axis.getService(LoginService::class.java)?.isMember ?: false
        if (isMember) {
            return
        }
        // Returns without showing an ad when no ad id config or no placement id is available.
        val admobIds = GpAdIdConfig.getAdmobIds() ?: return
        val adId = admobIds.materialEditCompositeAdId ?: return
        adContainerFl.removeAllViews()
        gpAdLoader = Axis.getService(GpAdService::class.java)?.createDialogNativeUnifiedAdLoader()
        gpAdLoader?.createAdView(context, placement = adId)?.let {
            it.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            adContainerFl.addView(it)
        }
        // Loading starts only after the ad view, if one was created, has been attached to the
        // container.
        gpAdLoader?.loadAd()
    }

    override fun setMessage(@StringRes resId: Int) {
    }

    fun setMessage(s: String?) {
    }

    /**
     * The isInitialized check covers dismiss() being called before show() has ever created the
     * runnable.
     */
    override fun dismiss() {
        dialog.dismiss()
        animationSIv.stopAnimation()
        closeIv.visibility = View.GONE
        ThreadUtils.getMainHandler().apply {
            if (this@MaterialMakeProgressDialog::closeTvShownRunnable.isInitialized) {
                removeCallbacks(closeTvShownRunnable)
            }
        }
    }

    override fun isShowing(): Boolean {
        return dialog.isShowing
    }

    override fun setCanceledOnTouchOutside(canceled: Boolean) {
        dialog.setCanceledOnTouchOutside(canceled)
    }

    override fun setOnCancelListener(listener: View.OnClickListener) {
        closeIv.setOnClickListener(listener)
    }

    /**
     * The percentage is also formatted into the message, e.g. 42 goes into video_make_progress as
     * its argument.
     */
    override fun setProgress(i: Int) {
        progressPb.progress = i
        messageTv.text = context.getString(R.string.video_make_progress, i)
    }

    /**
     * Stored in seconds and read only in show().
     */
    override fun setShowCloseBtnDelay(duration: Int) {
        this.closeButtonDelayShownDuration = duration
    }

    override fun show() {
        // Does nothing once the host activity has been destroyed.
        if (!context.isDestroyed) {
            dialog.show()
            if (animationSIv.isAnimating.not()) {
                animationSIv.startAnimation()
            }
            closeTvShownRunnable = CloseShownRunnable(closeIv)
            ThreadUtils.getMainHandler().apply {
                // Seconds are converted to milliseconds, e.g. 3 becomes 3000 ms; with the default
                // of 0 the button is shown on the next main-thread pass.
                postDelayed(closeTvShownRunnable, closeButtonDelayShownDuration * 1000L)
            }
        }
    }
}
