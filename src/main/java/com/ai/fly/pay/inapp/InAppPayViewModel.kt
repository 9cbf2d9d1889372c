/*
 * Runs a one-time in-app product purchase through the Play Billing client and has the app's server
 * confirm it. Callers set the sku, goods id and goods type, call startConnection, then call
 * querySkuDetailsAndLaunch. The setup outcome arrives on setupResultLiveData and the server's
 * verdict on payResultLiveData. A successful purchase update is matched against the stored sku,
 * sent for verification with the goods fields, and consumed once the server answers. Billing and
 * verification steps report stats events that carry the same shared fields, and endConnection
 * closes the client and clears the sku.
 */
package com.ai.fly.pay.inapp

import android.app.Activity
import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.pay.subs.GoodsApi
import app.pay.subs.GpGoodsResponse
import app.pay.subs.joinStrings
import app.cache.call.CallViewModel
import app.cache.call.ResultCallback
import app.common.util.ActivityUtils
import app.common.util.helper.network.LoginStatus
import app.stats.StatsReporter
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.wup.VF.GooglePurchase
import com.ai.fly.base.wup.VF.VerifyPurchaseReq
import com.ai.fly.login.LoginService
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.dralavo.commonutil.system.RuntimeContext
import tv.athena.core.axis.Axis

class InAppPayViewModel(application: Application) : CallViewModel(application) {

    /**
     * A reference to BillingClient
     */
    private lateinit var billingClient: BillingClient

    /**
     * Created on first verification; the !! throws if CommonService is not registered with Axis.
     * It uses the WUP retrofit, while gpGoodsApi uses the PHP one.
     */
    private val payCheckApi by lazy {
        Axis.getService(CommonService::class.java)!!
            .getRetrofit(ServerApiType.WUP)
            .create(PayVerifyPurchaseApi::class.java)
    }

    private val gpGoodsApi by lazy {
        Axis.getService(CommonService::class.java)!!
            .getRetrofit(ServerApiType.PHP)
            .create(GoodsApi::class.java)
    }

    /**
     * Purchases are matched by comparing this value with joinStrings of a purchase's skus, both in
     * the update listener and in the leftover check at setup. It is set by setSku and cleared by
     * endConnection.
     */
    private var sku: String? = null
    private var connected = false
    /**
     * Both default to 0 and are sent unchanged in the verify request and in each stats map, so
     * they should be set before purchasing.
     */
    private var goodsId = 0L
    private var goodsType = 0

    val setupResultLiveData = MutableLiveData<BillingSetupResult>()
    val payResultLiveData = MutableLiveData<PayResult>()
    val verifyResultLiveData = MutableLiveData<GpGoodsResponse.GpGoods>()

    data class BillingSetupResult(var billingSetupResult: Boolean, var msg: String?) {
        override fun toString(): String {
            return "BillingSetupResult(billingSetupResult=$billingSetupResult, msg=$msg)"
        }
    }

    data class PayResult(var success: Boolean, var msg: String?) {
        override fun toString(): String {
            return "PayResult(success=$success, msg=$msg)"
        }
    }

    /**
     * With a null result, responseCode.toString() yields the text "null" rather than failing;
     * price is always reported as "none".
     */
    private fun reportBillingResult(billingResult: BillingResult?) {
        val map = HashMap<String, String?>()
        map["code"] = billingResult?.responseCode.toString()
        map["sku"] = sku
        map["price"] = "none"
        map["net"] = LoginStatus.getNetworkType().toString()
        map["goodsId"] = goodsId.toString()
        map["goodsType"] = goodsType.toString()
        val country = Axis.getService(CommonService::class.java)?.country ?: ""
        map["country"] = country
        StatsReporter.get().reportParams("BillingPurchaseResult", "", map)
    }

    /**
     * Instantiates the BillingClient.
     **/
    fun startConnection() {
        // The billing client calls this after each purchase flow. Only the first purchase whose
        // joined skus equal sku is verified; if none match, the listener returns without updating
        // any LiveData.
        val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
            reportBillingResult(billingResult)
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                val purchase = purchases.firstOrNull { sku == joinStrings(it.skus) } ?: return@PurchasesUpdatedListener
                verifyPurchase2(purchase)
                StatsReporter.get().report("BillingPurchaseStatus", purchase.purchaseState.toString())
            } else {
                // Purchase failures, including a user cancel, are posted on setupResultLiveData
                // rather than payResultLiveData, so observers of setup see them too.
                setupResultLiveData.value = BillingSetupResult(false, "fail:${billingResult.responseCode}")
            }
        }

        billingClient = BillingClient.newBuilder(getApplication()).setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                StatsReporter.get().report("BillingSetupResult", "setupCode:${billingResult.responseCode}")
                val responseCode = billingResult.responseCode
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    connected = false
                    // Leftover in-app purchases from an earlier session are looked up right after
                    // setup.
                    val purchaseListResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
                    val purchaseList = purchaseListResult.purchasesList
                    if (purchaseList != null && purchaseList.size > 0) {
                        // This return leaves onBillingSetupFinished, so when purchases exist but
                        // none matches sku, no setup result is posted at all.
                        val purchase = purchaseList.firstOrNull { sku == joinStrings(it.skus) } ?: return
                        val consumeParams = ConsumeParams
                            .newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                        // The setup result waits for the consume to finish. For example, a
                        // leftover purchase consumed with OK posts (true, "success:0"); any other
                        // code posts false with that code. The leftover is consumed without server
                        // verification.
                        billingClient.consumeAsync(consumeParams,object :ConsumeResponseListener{
                            override fun onConsumeResponse(billingResult: BillingResult, token: String) {
                                StatsReporter.get().report("BillingSetupConsumeAsync", "setupCode:${billingResult.responseCode}")
                                val innerResponseCode = billingResult.responseCode
                                if (innerResponseCode == BillingClient.BillingResponseCode.OK) {
                                    setupResultLiveData.value = BillingSetupResult(true, "success:$innerResponseCode")
                                } else {
                                    setupResultLiveData.value = BillingSetupResult(false, "fail:$innerResponseCode")
                                }
                            }
                        })
                    } else {
                        // With no leftovers, setup counts as successful immediately.
                        setupResultLiveData.value = BillingSetupResult(true, "success:$responseCode")
                    }
                } else {
                    setupResultLiveData.value = BillingSetupResult(false, "fail:$responseCode")
                }
            }

            override fun onBillingServiceDisconnected() {
                connected = true
            }
        })
    }

    /**
     * The sku argument is used only for the query and does not update the sku field used to match
     * the purchase, so setSku must be called with the same value. A non-OK result or an empty list
     * ends silently without posting anything.
     */
    fun querySkuDetailsAndLaunch(sku: String, activity: Activity) {
        val skuList: MutableList<String> = ArrayList()
        skuList.add(sku)
        val params: SkuDetailsParams = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.INAPP)
            .build()
        billingClient.querySkuDetailsAsync(
            params
        ) { billingResult: BillingResult, skuDetailsList: List<SkuDetails>? ->
            StatsReporter.get().report("BillingQuerySkuDetails", "setupCode:${billingResult.responseCode}")
            val responseCode = billingResult.responseCode
            if (responseCode == BillingClient.BillingResponseCode.OK) {

                if (skuDetailsList != null && skuDetailsList.isNotEmpty()) {
                    // Only the first returned detail is used, since one sku was requested.
                    val skuDetails = skuDetailsList[0] ?: return@querySkuDetailsAsync
                    //此处也可以弹窗询问用户
                    launchBillingFlow(activity, skuDetails)
                }
            }
        }
    }

    /**
     * 调用系统提供的billingClient.launchBillingFlow方法进入购买流程
     */
    private fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails) {
        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()

        // The returned BillingResult is ignored; the outcome arrives through the
        // PurchasesUpdatedListener set in startConnection.
        billingClient.launchBillingFlow(activity, flowParams)
        StatsReporter.get().onEvent("BillingStartPayFlow")
    }

    /**
     * 验证google购买结果
     */
    private fun verifyPurchase2(purchase: Purchase) {
        // userId is null when LoginService is missing. The product id is built with the same
        // joinStrings used for sku matching.
        val verifyPurchaseReq = VerifyPurchaseReq().apply {
            tId = Axis.getService(LoginService::class.java)?.userId
            lGoodsId = goodsId
            iGoodsType = goodsType
            tGgPurchase = GooglePurchase().apply {
                sPackageName = ActivityUtils.getPackageName(RuntimeContext.getContext())
                sPurchaseToken = purchase.purchaseToken
                sProductId = joinStrings(purchase.skus)
            }
        }
        sendVerifyPurchase(verifyPurchaseReq, purchase)
    }

    /**
     * p is nullable; when it is null, verification still runs but nothing is consumed.
     */
    private fun sendVerifyPurchase(verifyPurchaseReq: VerifyPurchaseReq, p : Purchase?) {
        newCall(
            payCheckApi.verifyPurchase(verifyPurchaseReq),
            ResultCallback { result ->
                val response = result.data
                if (response != null) {
                    val code = response.code
                    reportVerifyPurchaseResult(code)
                    // A negative code is a failure carrying the server's message; for example,
                    // code -1 with sMsg null posts (false, "fail:null"). A non-negative code posts
                    // success only when response.data is present.
                    if (code < 0) {
                        val originSMsg = response.data?.sMsg
                        payResultLiveData.value = PayResult(false, "fail:${originSMsg}")
                    } else {
                        if (response.data != null) {
                            payResultLiveData.value = PayResult(true, "success")
                        }
                    }
                    // The purchase is consumed after any non-null response, whether the code
                    // marked failure or success.
                    if (p != null) {
                        consumePurchase(p)
                    }
                } else {
                    // A missing response body is reported with code -925 and leaves
                    // payResultLiveData and the purchase untouched. The purchase therefore stays
                    // unconsumed and is found by the leftover check at the next startConnection if
                    // its sku matches.
                    reportVerifyPurchaseResult(-925)
                }
            }
        )
    }

    private fun reportVerifyPurchaseResult(code : Int) {
        val map = HashMap<String, String?>()
        map["code"] = code.toString()
        map["sku"] = sku
        map["net"] = LoginStatus.getNetworkType().toString()
        map["goodsId"] = goodsId.toString()
        map["goodsType"] = goodsType.toString()
        val country = Axis.getService(CommonService::class.java)?.country ?: ""
        map["country"] = country
        StatsReporter.get().reportParams("BillingVerifyPurchaseResult", "", map)
    }

    /**
     * 确认并消费商品
     */
    private fun consumePurchase(purchase: Purchase) {
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        // The consume result is only reported to stats; no LiveData changes.
        billingClient.consumeAsync(consumeParams) { billingResult, _ ->
            StatsReporter.get().report("BillingConsumeAfterVerifyPurchase", "setupCode:${billingResult.responseCode}")
        }
    }

    /**
     * Clears sku but not goodsId or goodsType, which keep their values for the next purchase.
     */
    fun endConnection() {
        billingClient.endConnection()
        sku = null
    }

    fun setGoodsType(goodsType: Int) {
        this.goodsType = goodsType
    }

    fun setGoodsId(goodsId: Long) {
        this.goodsId = goodsId
    }

    fun setSku(sku: String) {
        this.sku = sku
    }
}
