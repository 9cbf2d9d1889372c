package com.ai.fly.pay.inapp.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.pay.subs.openPrivacyPolicy
import app.pay.subs.openTermsOfUse
import app.pay.subs.formatPeriodPrice
import com.android.billingclient.api.SkuDetails
import com.bi.basesdk.pojo.MoreInfo
import com.zhpan.bannerview.BannerViewPager
import com.ai.fly.pay.R
import app.common.util.ActivityUtils
import app.util.DensityUtil2
import pay.exit.pic.ExitPicAdapter

class PayExitDialog(context: Context, private val picList: List<Pic>?, private val skuDetails: SkuDetails?, private val goods: MoreInfo?) : Dialog(context, R.style.PayExitDialogTheme), View.OnClickListener {
    private val ctx: Context = context
    private var bannerViewPager: BannerViewPager<Pic>? = null
    private var btnClickListener: DialogInterface.OnClickListener? = null

    //设置banner
    private fun setupBanner() {

        bannerViewPager = findViewById(R.id.bannerView)
        if (picList.isNullOrEmpty()) {
            bannerViewPager?.visibility = View.GONE
            return
        }

        // 设置viewPager尺寸
        if (picList != null && bannerViewPager != null) {
            val layout = findViewById<LinearLayout>(R.id.rootLl)
            val w = layout.layoutParams.width
            val h = (w / 2.5f).toInt()
            val params = bannerViewPager!!.layoutParams ?: LinearLayout.LayoutParams(w, h)
            params.width = w
            params.height = h
            bannerViewPager!!.layoutParams = params
            bannerViewPager!!.setCanLoop(true)
            bannerViewPager!!.setAutoPlay(true)
            bannerViewPager!!.setIndicatorSliderColor(Color.parseColor("#00000000"), Color.parseColor("#00000000"))
            bannerViewPager!!.setIndicatorSlideMode(2)
            bannerViewPager!!.setIndicatorMargin(0, 0, 0, DensityUtil2.dpToPx(4f))
            bannerViewPager!!.setIndicatorGravity(0)
            bannerViewPager!!.setAdapter(ExitPicAdapter(ctx))
            bannerViewPager!!.setPageMargin(DensityUtil2.dpToPx(15f))
            bannerViewPager!!.setRevealWidth(DensityUtil2.dpToPx(15f))
            bannerViewPager!!.setPageStyle(4)
            bannerViewPager!!.create(picList)
            bannerViewPager!!.visibility = View.VISIBLE
        }
    }

    private fun setupDesc() {

        val price = skuDetails?.subscriptionPeriod
        val currencyCode = skuDetails?.price
        val descTemplate = goods?.desc
        if (price != null && currencyCode != null && descTemplate != null) {
            val periodPrice = formatPeriodPrice(price, currencyCode)
            val desc = descTemplate.replace("\$\$", periodPrice, true)
            if (!TextUtils.isEmpty(desc)) {
                findViewById<TextView>(R.id.descTv).apply {
                    text = desc
                    visibility = View.VISIBLE
                }
                return
            }
        }
        findViewById<TextView>(R.id.descTv).apply {
            text = ""
            visibility = View.GONE
        }
    }

    private fun setupDetailDesc() {

        val price = skuDetails?.subscriptionPeriod
        val currencyCode = skuDetails?.price
        val detailDescTemplate = goods?.detailDesc
        if (price != null && currencyCode != null && detailDescTemplate != null) {
            val periodPrice = formatPeriodPrice(price, currencyCode)
            val desc = detailDescTemplate.replace("\$\$", periodPrice, true)
            findViewById<TextView>(R.id.detailDescTv).apply {
                text = desc
                visibility = View.VISIBLE
            }
            return
        }
        findViewById<TextView>(R.id.detailDescTv).apply {
            text = ""
            visibility = View.GONE
        }
    }


    override fun onClick(v: View) {
        when (v) {
            findViewById<TextView>(R.id.positiveTv) -> {
                btnClickListener?.onClick(this@PayExitDialog, BUTTON_POSITIVE)
            }
            findViewById<ImageView>(R.id.exitIv) -> {
                btnClickListener?.onClick(this@PayExitDialog, BUTTON_CLOSE)
            }
            findViewById<TextView>(R.id.subPrivacyTv) -> {
                ActivityUtils.getActivity(ctx)?.also {
                    openPrivacyPolicy(it)
                }
            }
            findViewById<TextView>(R.id.privacyTv) -> {
                ActivityUtils.getActivity(ctx)?.also {
                    openTermsOfUse(it)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pay_exit_dialog)

        // 设置宽度
        findViewById<LinearLayout>(R.id.rootLl).apply {
            layoutParams = FrameLayout.LayoutParams((DensityUtil2.getScreenWidth() * 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        //设置banner
        setupBanner()
        //设置desc
        setupDesc()
        //设置detailDesc
        setupDetailDesc()

        findViewById<TextView>(R.id.positiveTv).setOnClickListener(this)
        findViewById<TextView>(R.id.subPrivacyTv).setOnClickListener(this)
        findViewById<ImageView>(R.id.exitIv).setOnClickListener(this)
        findViewById<TextView>(R.id.privacyTv).setOnClickListener(this)
    }

    fun setBtnClickListener(listener: DialogInterface.OnClickListener) {
        this.btnClickListener = listener
    }

    fun startBannerLoop() {
        bannerViewPager?.startLoop()
    }


    fun stopBannerLoop() {
        bannerViewPager?.stopLoop()
    }


    companion object {
        /**
         * 关闭对话框按钮ID[.BUTTON_CLOSE]
         */
        const val BUTTON_CLOSE = -99
        /**
         * 确认按钮ID[.BUTTON_POSITIVE]
         */
        const val BUTTON_POSITIVE = -1

        /**
         * 否定按钮ID[.BUTTON_NEGATIVE]
         */
        const val BUTTON_NEGATIVE = -2
    }
}
