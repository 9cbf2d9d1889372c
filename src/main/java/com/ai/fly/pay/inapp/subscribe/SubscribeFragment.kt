package com.ai.fly.pay.inapp.subscribe

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.base.ui2.BaseFragment2
import app.pay.purchase.AcknowledgePurchaseResult
import app.pay.purchase.PurchaseWrapper
import app.pay.purchase.QuerySkuDetailsResult
import app.pay.subs.billingErrorMessage
import app.pay.subs.formatPeriodPrice
import app.pay.subs.joinStrings
import com.ai.fly.base.service.CommonService
import com.ai.fly.login.LoginService
import com.ai.fly.pay.PayService
import com.ai.fly.pay.R
import com.ai.fly.pay.inapp.widget.MultiTextButton
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.bi.basesdk.pojo.MoreInfo
import app.util.DensityUtil2
import app.util.permission.ToastUtil
import app.common.util.helper.network.LoginStatus
import app.stats.StatsReporter
import app.log.Logger
import java.util.Locale
import tv.athena.core.axis.Axis

class SubscribeFragment : BaseFragment2(), View.OnClickListener {

    private var goods: List<MoreInfo>? = null
    private var purchasesQueried = false
    private var payInProgress = false
    private var selectedItem: MoreInfo? = null
    private var fromSource = 0
    private val itemViews: ArrayList<View> = ArrayList()
    private val skuDetailsList: ArrayList<SkuDetails> = ArrayList()
    private val itemTagKey = R.layout.pay_sub_item
    private var startBy: Int = -1

    private val viewModel: SubPayViewModel by lazy {
        ViewModelProvider(this).get(SubPayViewModel::class.java)
    }

    override fun getRootLayoutId(): Int {
        return R.layout.pay_sub_fragment
    }

    override fun initData() {
        super.initData()
        goods = arguments?.getParcelableArrayList("goods")
        startBy = arguments?.getInt("start_by", -1) ?: -1
        viewModel.setBizLabel("sub")
        setGoods(goods)
    }

    override fun initListener() {
        super.initListener()
        requireView().findViewById<MultiTextButton>(R.id.okBtn).setOnClickListener(this)
        observeSkuDetails()
        observeBillingResult()
        observePurchases()
        observePurchaseResult()
    }

    private fun observePurchases() {
        viewModel.acknowledgeLiveData.observe(this,
            Observer<AcknowledgePurchaseResult> { t ->
                handlePurchaseSuccess(t.purchaseList)
            })
    }

    private fun handlePurchaseSuccess(purchases: List<Purchase>?) {
        purchases?.let {
            Axis.getService(LoginService::class.java)?.setSubsPurchase(it)
            if (isAdded
            ) {
                activity?.apply {
                    Toast.makeText(
                        this,
                        "Purchase success!",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            Logger.info("SubFragment", "return result - Purchase success")
            Axis.getService(PayService::class.java)?.onPaySuccess()
            val intent = Intent()
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<MultiTextButton>(R.id.okBtn).stopAnim()
    }

    override fun onClick(v: View?) {
        if (v == requireView().findViewById<MultiTextButton>(R.id.okBtn)) {
            fromSource = 1
            reportSubscribeClick(fromSource)
            startPay()
        } else if (v != null) {
            val goods = v.getTag(itemTagKey)
            if (goods is MoreInfo) {
                selectedItem = goods
            }
            updateSelection()
            reportClick("SubscribeItemClick")
        }
    }
    private fun startPay() {
        payInProgress = true

        selectedItem?.let { item ->
            item.sku?.let { sku ->
                val skuDetails = findSkuDetails(sku)
                skuDetails?.let {
                    val activity = activity
                    if (activity != null) {
                        if (isAdded
                        ) viewModel.launchBillingFlow(activity, it)
                        return
                    }
                }
            }
        }

        ToastUtil.showToast(getString(R.string.pay_gb_known_error))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatsReporter.getInstance().reportEvent("BillingShowPurchasesPage", "sub", null)
    }

    private fun observePurchaseResult() {
        viewModel.queryLiveData.observe(this,
            Observer<AcknowledgePurchaseResult> { result ->
                hideLoadingView()
                when (result?.code) {
                    BillingClient.BillingResponseCode.OK -> {
                        result.purchaseList?.let {
                            showAlreadyPurchasedDialog(it)
                        }
                    }
                    // code 10086 is not shown to the user
                    10086 -> {
                    }
                    else -> {
                        showErrorDialog(billingErrorMessage(result?.code))
                    }
                }
            })
    }

    private fun observeBillingResult() {
        viewModel.purchaseResultLiveData.observe(this,
            Observer<PurchaseWrapper> { result ->
                hideLoadingView()
                if (result != null && result.code == BillingClient.BillingResponseCode.OK && !result.purchaseList.isNullOrEmpty()) {
                    consumePurchases(result.purchaseList)
                    reportPurchases(result.purchaseList)
                } else if (result != null && (result.code == BillingClient.BillingResponseCode.OK
                            || result.code == BillingClient.BillingResponseCode.USER_CANCELED)
                ) {

                    if (payInProgress) {
                        payInProgress = false
                        selectedItem?.sku?.let {
                            val skuDetails = findSkuDetails(it)
                            skuDetails?.let {
                                reportBillingResult(result.code, it)
                            }
                        }
                    }
                } else {
                    showErrorDialog(billingErrorMessage(result?.code))
                    val hashMap = hashMapOf(
                        "result" to "Failed(${result.code})"
                    )
                    StatsReporter.getInstance().reportEvent("BillingStartPayFlow", "sub", hashMap)
                }
            }
        )
    }

    private fun observeSkuDetails() {
        viewModel.skuDetailsLiveData.observe(this,
            Observer<QuerySkuDetailsResult> { result ->
                Log.i("SubFragment", "query sku detail successfully 222")
                hideLoadingView()
                if (result != null && result.code == BillingClient.BillingResponseCode.OK
                    && !result.skuDetailList.isNullOrEmpty()
                ) {
                    sortAndSetDetails(result.skuDetailList!!)
                    renderSkuItems()
                    val tv = requireView().findViewById<MultiTextButton>(R.id.okBtn)
                    tv.setActionText(getString(R.string.pay_continue))
                    tv.setSubText("")
                    tv.startAnim()
                    if (!purchasesQueried) {
                        queryLastPurchases()
                        purchasesQueried = true
                    }
                } else {
                    showErrorDialog(billingErrorMessage(result?.code))
                }
            })
    }

    private fun sortAndSetDetails(arrayList: List<SkuDetails>) {
        if (goods.isNullOrEmpty()) {
            Logger.info("SubFragment sortAndSetDetails none")
            skuDetailsList.clear()
            skuDetailsList.addAll(arrayList)
            return
        }
        skuDetailsList.clear()
        goods!!.forEach { info ->
            val sku = info.sku
            arrayList.find {
                sku == it.sku
            }?.run { skuDetailsList.add(this) }
        }
    }

    private fun queryLastPurchases() {
        showLoadingView()
        Logger.info("SubFragment", "start query last purchases")
        viewModel.queryPurchases(BillingClient.SkuType.SUBS)
    }

    private fun querySkuDetails(arrayList: List<MoreInfo>) {
        val skuList = arrayList.mapNotNull { it.sku }
        Logger.info("SubFragment", "start query sku detail")
        if (skuList.isNotEmpty()) {
            showLoadingView()
            Log.e("jdoe","viewModel.querySkuDetails")
            viewModel.querySkuDetails(skuList, BillingClient.SkuType.SUBS)
        }
    }

    fun retryPayment() {
        fromSource = 2
        reportSubscribeClick(fromSource)
        startPay()
    }

    private fun consumePurchases(purchaseList: List<Purchase>?) {
        viewModel.acknowledgePurchases(purchaseList)
    }

    private fun showErrorDialog(msg: String) {
        try {
            activity?.run {
                AlertDialog.Builder(this).setMessage(msg)
                    .setPositiveButton(getString(R.string.confirm), null)
                    .show()
            }
        } catch (e: Exception) {
        }
    }

    private fun renderSkuItems() {
        if (itemViews.size > 0) {
            itemViews.forEach { requireView().findViewById<LinearLayout>(R.id.rootLl).removeView(it) }
        }
        skuDetailsList.forEachIndexed { index: Int, skuDetails: SkuDetails ->
            Logger.info(
                "SubFragment price:${skuDetails.price}" +
                        ", priceAmountMicros:${skuDetails.priceAmountMicros}" +
                        ",priceCurrencyCode:${skuDetails.priceCurrencyCode}" +
                        ", originalPriceAmountMicros:${skuDetails.originalPriceAmountMicros}"
            )
            val sku = skuDetails.sku
            val itemInfo = findMoreInfoBySku(sku)

            val itemView = createItemView()

            itemView?.run {
                bindPrice(findViewById<TextView>(R.id.priceTv), skuDetails, itemInfo)
                bindOriginPrice(findViewById<TextView>(R.id.originPriceTv), skuDetails, itemInfo)
                bindDiscount(
                    findViewById<View>(R.id.discountRl),
                    findViewById<TextView>(R.id.discountTv),
                    itemInfo?.discount ?: 0
                )
                bindDescription(findViewById<TextView>(R.id.descTv), skuDetails, itemInfo)
                setTag(itemTagKey, itemInfo)
                setOnClickListener(this@SubscribeFragment)

                itemViews.add(this)
                val rootLl = requireView().findViewById<LinearLayout>(R.id.rootLl)
                if (rootLl.indexOfChild(itemView) < 0) {
                    rootLl.addView(itemView, index + 1)
                }
            }
        }

        updateSelection()
        highlightRecTip()

    }

    private fun findMoreInfoBySku(sku: String?): MoreInfo? {
        goods?.forEach {
            if (sku == it.sku) {
                return it
            }
        }
        return null
    }

    private fun bindPrice(priceTv: TextView, skuDetails: SkuDetails, item: MoreInfo?) {
        item?.run {
            if (showPrice()) {
                priceTv.setTextColor(Color.parseColor("#161718"))
                priceTv.text =
                    formatPeriodPrice(skuDetails.subscriptionPeriod, skuDetails.price)
                priceTv.visibility = View.VISIBLE
            } else {
                priceTv.visibility = View.GONE
            }
        } ?: run {
            priceTv.visibility = View.GONE
        }
    }

    private fun bindOriginPrice(originPriceTv: TextView?, skuDetails: SkuDetails, item: MoreInfo?) {
        if (!TextUtils.isEmpty(item?.title)) {
            originPriceTv?.run {
                setTextColor(Color.parseColor("#FF6C1D"))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                setTypeface(typeface, Typeface.BOLD)
                text = item?.title
                visibility = View.VISIBLE
            }
        } else {
            originPriceTv?.run {
                setTextColor(Color.parseColor("#BFBFBF"))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                setTypeface(typeface, Typeface.NORMAL)
                paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            }
            val discount = item?.discount ?: 0
            if (discount > 0) {
                val priceAmountMicros = skuDetails.priceAmountMicros
                val priceCurrencyCode = skuDetails.priceCurrencyCode
                // original price derived from the current price and the discount percentage
                val discountMirco = priceAmountMicros.toFloat() / 1000_000 * (1 + (item?.discount ?: 100).toFloat() / 100)
                val formatDiscountPrice = String.format(Locale.US, "%s%.2f", priceCurrencyCode, discountMirco)
                originPriceTv?.text = formatDiscountPrice
                originPriceTv?.visibility = View.VISIBLE
            } else {
                originPriceTv?.visibility = View.INVISIBLE
            }
        }
    }

    private fun createItemView(): View? {
        val itemView = activity?.layoutInflater?.inflate(R.layout.pay_sub_item, null)
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,   // width
            DensityUtil2.dp2px(65f)                 // height
        )
        lp.topMargin = DensityUtil2.dp2px(8f)
        itemView?.layoutParams = lp
        return itemView
    }

    private fun bindDiscount(discountRl: View, discountTv: TextView, discount: Int) {
        if (discount > 0) {
            discountRl.visibility = View.VISIBLE
            discountTv.visibility = View.VISIBLE
            val text = String.format(Locale.US, "%d%%\nOFF", discount)
            discountTv.text = text
        } else {
            discountRl.visibility = View.GONE
            discountTv.visibility = View.GONE
        }
    }

    private fun bindDescription(descTv: TextView?, skuDetails: SkuDetails?, item: MoreInfo?) {
        if (!TextUtils.isEmpty(skuDetails?.subscriptionPeriod) && !TextUtils.isEmpty(skuDetails?.price)
            && !TextUtils.isEmpty(item?.desc)
        ) {
            val price = formatPeriodPrice(skuDetails?.subscriptionPeriod, skuDetails?.price)
            val description = item?.desc?.replace("$\$", price, true)
            descTv?.text = description
            descTv?.visibility = View.VISIBLE
        } else {
            descTv?.text = ""
            descTv?.visibility = View.GONE
        }

    }

    private fun setGoods(goods: List<MoreInfo>?) {
        this.goods = goods
        if (goods.isNullOrEmpty()) {
            return
        }

        for (more in goods) {
            if (more.active == 1) {
                selectedItem = more
                break
            }
        }
        if (selectedItem == null) {
            selectedItem = goods[0]
        }

        querySkuDetails(goods)

    }

    private fun updateSelection() {
        for (itemView in itemViews) {
            val itemSel = itemView.getTag(itemTagKey)
            itemView.findViewById<View>(R.id.monthRadio)?.run {
                if (itemSel is MoreInfo && itemSel.sku == selectedItem?.sku) {
                    isSelected = true
                    return@run
                }
                isSelected = false
            }
            itemView.findViewById<View>(R.id.monthSubsLayout)?.run {
                if (itemSel is MoreInfo && itemSel.sku == selectedItem?.sku) {
                    isSelected = true
                    return@run
                }
                isSelected = false
            }
        }

        selectedItem?.sku?.run {
            val skuDetails = findSkuDetails(this)
            bindDetailDesc(skuDetails, selectedItem)
        }

    }

    // bind detail description
    private fun bindDetailDesc(skuDetails: SkuDetails?, item: MoreInfo?) {
        val period = skuDetails?.subscriptionPeriod
        val price = skuDetails?.price
        val detailDesc = item?.detailDesc

        val detailDescTv = requireView().findViewById<TextView>(R.id.detailDescTv)
        if (period != null && price != null && detailDesc != null) {
            detailDescTv?.text = detailDesc.replace("$\$", formatPeriodPrice(period, price), true)
            detailDescTv?.visibility = View.VISIBLE
        } else {
            detailDescTv?.text = ""
            detailDescTv?.visibility = View.GONE
        }
    }

    fun getSelectedGoods(): MoreInfo? {
        return selectedItem
    }

    fun getSelectedSkuDetails(): SkuDetails? {
        return findSkuDetails(selectedItem?.sku)
    }

    private fun findSkuDetails(sku: String?): SkuDetails? {
        if (sku == null) {
            return null
        }
        for (skuDetail in skuDetailsList) {
            if (sku == skuDetail.sku) {
                return skuDetail
            }
        }
        return null
    }

    private fun showAlreadyPurchasedDialog(purchases: List<Purchase>) {
        if (purchases.isNullOrEmpty()) {
            return
        }

        try {
            activity?.run {
                AlertDialog.Builder(this).setMessage("You have purchased this product")
                    .setPositiveButton(
                        "OK"
                    ) { _, _ ->
                        handlePurchaseSuccess(purchases)
                    }
                    .show()
            }
        } catch (e: Exception) {
        }
    }

    private fun highlightRecTip() {
        val recTv = requireView().findViewById<TextView>(R.id.recTv)
        val text = recTv.text
        val builder = SpannableStringBuilder(text)
        val endIdx = text.indexOf("%") + 1
        builder.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF308B")), 0, endIdx,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        recTv.setText(builder)
    }

    private fun reportSubscribeClick(from: Int) {
        val params = HashMap<String, String?>()
        val skuDetails = findSkuDetails(selectedItem?.sku ?: "")
        params["sku"] = skuDetails?.sku
        params["price"] = skuDetails?.price
        params["from"] = from.toString()
        params["start_by"] = startBy.toString()
        StatsReporter.getInstance().reportEvent("SubscribeBtnClick", "sub", params)

        Logger.info("SubscribeBtnClick:$startBy")
    }

    private fun reportClick(action: String) {
        val params = HashMap<String, String?>()
        val skuDetails = findSkuDetails(selectedItem?.sku ?: "")
        params["sku"] = skuDetails?.sku
        params["price"] = skuDetails?.price
        params["start_by"] = startBy.toString()
        StatsReporter.getInstance().reportEvent(action, "sub", params)
    }

    private fun reportBillingResult(code: Int, skuDetails: SkuDetails) {
        val params = HashMap<String, String?>()
        params["code"] = code.toString()
        params["sku"] = skuDetails.sku
        params["price"] = skuDetails.price
        params["net"] = LoginStatus.getNetworkType().toString()
        params["country"] = Axis.getService(CommonService::class.java)?.country ?: ""
        params["from"] = fromSource.toString()
        params["start_by"] = startBy.toString()
        StatsReporter.getInstance().reportEvent("BillingPurchaseResult", "sub", params)
    }

    private fun reportPurchases(purchases: List<Purchase>) {
        purchases.forEach {
            val params = HashMap<String, String?>()
            params["code"] = BillingClient.BillingResponseCode.OK.toString()
            params["price"] = findSkuDetails(joinStrings(it.skus))?.price
            params["sku"] = joinStrings(it.skus)
            params["net"] = LoginStatus.getNetworkType().toString()
            params["orderId"] = it.orderId
            params["token"] = it.purchaseToken
            params["time"] = it.purchaseTime.toString()
            params["state"] = it.purchaseState.toString()
            params["country"] = Axis.getService(CommonService::class.java)?.country ?: ""
            params["from"] = fromSource.toString()
            params["start_by"] = startBy.toString()
            StatsReporter.getInstance().reportEvent("BillingPurchaseResult", "sub", params)

            Logger.info("BillingPurchaseResult:$startBy")
        }
    }

    companion object Factory {
        fun newInstance(goods: ArrayList<MoreInfo>, startBy: Int): SubscribeFragment {
            val args = Bundle()
            args.putParcelableArrayList("goods", goods)
            args.putInt("start_by", startBy)

            val fragment = SubscribeFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
