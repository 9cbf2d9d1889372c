/*
 * Exit confirmation dialog sized to 80% of the screen width that can show a native ad above its
 * buttons. Construction inflates the layout, wires both buttons and the dismiss listener, then
 * tries to load the ad. Button taps are forwarded to the listener given to setBtnClickListener as
 * BUTTON_NEGATIVE or BUTTON_POSITIVE. Dismissing the dialog destroys the ad loader.
 */
package com.ai.fly.biz.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ad.admob.GpAdIds
import com.ai.fly.R
import com.ai.fly.login.LoginService
import com.dralavo.ad.GpAdService
import kotlinx.android.synthetic.main.dialog_app_exit.*
import app.ad.GpAdIdConfig
import ad.banner.BannerAd
import app.util.DensityUtil2
import tv.athena.core.axis.Axis

class AppExitDialog @JvmOverloads constructor(context: Context, theme: Int = R.style.ProActionDialogTheme)
    : Dialog(context, theme), View.OnClickListener, DialogInterface.OnDismissListener {

    private var gpAdLoader: BannerAd? = null
    private var btnClickListener: DialogInterface.OnClickListener? = null

    init {

        setContentView(R.layout.dialog_app_exit)

        // On a 1080 px wide screen the root becomes 864 px wide, with height wrapping its content.
        rootLl.layoutParams = FrameLayout.LayoutParams(
            (DensityUtil2.getScreenWidth() * 0.8f).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        negativeTv.setOnClickListener(this)
        positiveTv.setOnClickListener(this)
        setOnDismissListener(this)

        loadAd()
    }

    fun loadAd() {
        var ids: GpAdIds? = null

        val loginService = Axis.getService(LoginService::class.java)
        // Members see no ad; a missing LoginService counts as a non-member.
        if (loginService?.isMember() == true) {
            return
        }

        ids = GpAdIdConfig.getAdmobIds()
        // No ad is shown when there is no AdMob id config or no exit-dialog ad id in it.
        if (ids == null){ return}

        val adId = ids.appExitDialogAdId
        if (adId == null) {
            return
        }

        // Clears any earlier ad view so that calling loadAd again does not stack ads.
        adContainerFl.removeAllViews()
        gpAdLoader =
            Axis.getService(GpAdService::class.java)?.createDialogNativeUnifiedAdLoader()
        gpAdLoader?.let {
            val targetAdView = it.createAdView(context, placement = adId)
            targetAdView?.let { adView ->
                adView.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                adContainerFl.addView(adView)
            }
        }
        // Runs even when createAdView returned no view; it is skipped only when no loader exists.
        gpAdLoader?.loadAd()
    }

    override fun onClick(v: View) {
        // Clicks on any other view keep -1 and trigger no callback.
        var which = -1
        if (v == negativeTv) {
            which = DialogInterface.BUTTON_NEGATIVE
            btnClickListener?.onClick(this, which)
        } else if (v == positiveTv) {
            which = DialogInterface.BUTTON_POSITIVE
            btnClickListener?.onClick(this, which)
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        gpAdLoader?.destroy()
    }

    /**
     * Taps that happen before a listener is set are dropped.
     */
    fun setBtnClickListener(listener: DialogInterface.OnClickListener) {
        this.btnClickListener = listener
    }
}
