/*
 * Modal dialog that shows download progress as a circle and a percentage label, optionally with a
 * native ad underneath. Progress is kept in a field, so callers may set it before the views exist;
 * onCreate reapplies it once the layout is inflated. An ad is attempted only when an ad id was
 * given, the user is not a member and IndiaCheckService does not disable AdMob. show() checks
 * membership again and removes an ad view that was already added.
 */
package com.ai.fly.biz.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ai.fly.R
import com.ai.fly.base.service.IndiaCheckService
import com.ai.fly.login.LoginService
import com.dralavo.ad.GpAdService
import kotlinx.android.synthetic.main.dialog_progress_downlaod.*
import app.progress.ProgressHolder
import ad.banner.BannerAd
import app.util.DensityUtil2
import tv.athena.core.axis.Axis
import java.util.Locale

class DownloadProgressDialog  : Dialog, DialogInterface.OnDismissListener,
    ProgressHolder {

    private var gpAdLoader: BannerAd? = null

    private var adId: String? = null

    private var targetAdView: View? = null

    /**
     * A theme id of 0 makes Dialog fall back to the context's default dialog theme.
     */
    constructor(context: Context, adId: String?) : this(context, 0, adId)

    constructor(context: Context, theme : Int, adId: String?) : super(context, theme){
        this.adId = adId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_progress_downlaod)

        val layoutParams = FrameLayout.LayoutParams(
            (DensityUtil2.getScreenWidth() * 0.8f).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.CENTER
        rootLl.layoutParams = layoutParams
        // Clears the window background so only the sized root layout is visible.
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)

        // Pushes any progress set before onCreate into the newly inflated views.
        setProgress(progress)

        // The dismiss listener is registered only when an ad may load, because only then is there
        // a loader to destroy.
        if (!TextUtils.isEmpty(adId)) {
            setOnDismissListener(this)
            loadAd()
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        gpAdLoader?.destroy()
    }

    fun loadAd() {
        val loginService = Axis.getService(LoginService::class.java)
        // Missing services are treated as non-member and as ads allowed.
        loginService?.let {
            if (it.isMember()) {
                return
            }
        }

        val indiaCheckService = Axis.getService(IndiaCheckService::class.java)
        indiaCheckService?.let {
            if (it.admobAdLoadDisable()) {
                return
            }
        }

        adId?.let {
            adContainerFl.removeAllViews()
            gpAdLoader =
                Axis.getService(GpAdService::class.java)?.createDialogNativeUnifiedAdLoader()
            gpAdLoader?.let { loader ->
                val targetAdView = loader.createAdView(context, placement = it)
                targetAdView?.let { adView ->
                    this.targetAdView = adView
                    adView.layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    adContainerFl.addView(adView)
                    // Loading starts only after an ad view has been created and attached.
                    gpAdLoader?.loadAd()
                }
            }
        }
    }

    private var progress = 0

    /**
     * Views are null-safe here because this can run before onCreate inflates them.
     */
    override fun setProgress(progress: Int) {
        this.progress = progress
        circleProgressView?.setProgress(progress.toFloat())
        // Progress 42 shows as "42%", where %% writes a literal percent sign.
        messageTv?.text = String.format(Locale.getDefault(), "%d%%", progress)
    }

    override fun getProgress() = progress

    /**
     * Membership may change after the ad was added, so it is checked again each time the dialog is
     * shown.
     */
    override fun show() {
        val loginService = Axis.getService(LoginService::class.java)
        loginService?.let {
            if (it.isMember()) {
                targetAdView?.let { adView ->
                    adView.visibility = View.GONE
                    adContainerFl.removeView(adView)
                }
            }
        }
        // Any exception from showing is swallowed, so callers get no signal that the dialog did
        // not appear.
        try {
            super.show()
        } catch (e: Exception) {

        }
    }
}
