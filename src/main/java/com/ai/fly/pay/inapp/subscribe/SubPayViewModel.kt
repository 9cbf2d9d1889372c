/*
 * Connects a screen to BillingHelper and turns each billing outcome into a LiveData value: new
 * purchases, acknowledgements, purchase queries and SKU details. Construction initializes the
 * helper and registers a purchase listener, which onCleared removes again. acknowledgePurchases
 * and queryPurchases both acknowledge each unacknowledged purchase in a list. They count finished
 * callbacks in a shared Ref counter and post a result when it reaches the list size;
 * queryPurchases first fetches that list from the helper. Outcomes are also reported to
 * StatsReporter, tagged with bizLabel.
 */
package com.ai.fly.pay.inapp.subscribe

import android.app.Activity
import android.app.Application
import app.pay.purchase.AcknowledgePurchaseResult
import app.pay.purchase.PurchaseWrapper
import app.pay.purchase.QuerySkuDetailsResult
import app.pay.subs.joinStrings
import app.cache.call.CallViewModel
import app.common.billing.AcknowledgeSuccessCallback
import app.common.billing.BillingErrorCallback
import app.common.billing.BillingHelper
import app.common.billing.PurchasesUpdatedListener
import app.common.billing.QueryPurchasesCallback
import app.common.billing.SkuDetailsCallback
import app.log.Logger
import app.stats.StatsReporter
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dralavo.commonutil.system.RuntimeContext
import androidx.lifecycle.MutableLiveData
import kotlin.jvm.internal.Ref

class SubPayViewModel(application: Application) : CallViewModel(application) {

    /**
     * Private, yet read by the nested AcknowledgeFailCallback through model.TAG, which Kotlin
     * allows for nested classes.
     */
    private val TAG = "SubscribeViewModel"

    /**
     * Written by the purchase listener and by launchBillingFlow's error callback, which posts null
     * purchases.
     */
    val purchaseResultLiveData = MutableLiveData<PurchaseWrapper>()
    val acknowledgeLiveData = MutableLiveData<AcknowledgePurchaseResult>()
    /**
     * Carries the outcome of queryPurchases and of the acknowledgements it starts, so one query
     * can post more than one value.
     */
    val queryLiveData = MutableLiveData<AcknowledgePurchaseResult>()
    val skuDetailsLiveData = MutableLiveData<QuerySkuDetailsResult>()

    /**
     * Empty until setBizLabel runs. Callbacks read it when they fire, so a label set after a call
     * starts still tags that call's reports.
     */
    private var bizLabel: String = ""

    /**
     * Lazy, so init and onCleared get the very same instance, and removal needs the reference that
     * was added. The posted message is always empty and purchases may be null.
     */
    private val _purchaseListener by lazy {
        PurchasesUpdatedListener { responseCode, purchases ->
            Logger.info(TAG, "onPurchasesUpdated:" + joinStrings(purchases?.firstOrNull()?.skus))
            purchaseResultLiveData.postValue(PurchaseWrapper(responseCode, "", purchases))
        }
    }

    init {
        BillingHelper.getInstance().initialize(RuntimeContext.getContext())
        BillingHelper.getInstance().addPurchasesUpdatedListener(_purchaseListener)
    }

    /**
     * Failure callback for acknowledgePurchases, given the shared counter and list it needs as a
     * separate class. A failure counts toward the same counter as a success, so when the count
     * reaches purchases.size the posted result carries code 0 and "success" even if this last
     * callback failed.
     */
    class AcknowledgeFailCallback(
        private val purchase: Purchase,
        private val model: SubPayViewModel,
        allAcknowledged: Ref.BooleanRef,
        private val count: Ref.IntRef,
        private val purchases: List<Purchase>
    ) : BillingErrorCallback {
        override fun onError(code: Int, msg: String) {
            Logger.info(model.TAG, "acknowledge purchase failed on result. $msg($code)")
            count.element = count.element + 1
            if (count.element == purchases.size) {
                model.acknowledgeLiveData.postValue(
                    AcknowledgePurchaseResult(0, "success", count.element, purchases)
                )
            }
            // Unlike the success report, the failure label includes the billing code and the
            // purchase's SKUs.
            val labels = hashMapOf("result" to "Failed($code),${joinStrings(purchase.skus)}")
            StatsReporter.get().report("BillingGlobalAcknowledge", model.bizLabel, labels)
        }

    }


    /**
     * Returns at once on a null or empty list and posts nothing. Otherwise each unacknowledged
     * purchase gets one acknowledge call. Example: with two unacknowledged purchases,
     * allAcknowledged becomes false and nothing is posted after the loop; the callbacks raise
     * count to 1 and then 2, at which point code 0 with count 2 is posted.
     */
    fun acknowledgePurchases(
        purchases: List<Purchase>?
    ) {
        if (purchases == null || purchases.isEmpty()) return
        // Ref holders give the anonymous success callback and AcknowledgeFailCallback one shared,
        // mutable counter.
        val count = Ref.IntRef()
        count.element = 0
        val allAcknowledged = Ref.BooleanRef()
        allAcknowledged.element = true
        purchases.forEach { purchase ->
            if (!purchase.isAcknowledged) {
                // Set in the loop, so the check after it depends only on whether some purchase
                // needed acknowledging, not on callback results.
                allAcknowledged.element = false
                Logger.info(
                    TAG,
                    "start acknowledge purchase on result. " + joinStrings(purchase.skus)
                )
                BillingHelper.getInstance().acknowledgePurchase(
                    purchase.purchaseToken,
                    object : AcknowledgeSuccessCallback {
                        override fun onAcknowledged(purchaseToken: String) {
                            Logger.info(
                                TAG,
                                "acknowledge purchase success on result. $purchaseToken"
                            )
                            // Shared with AcknowledgeFailCallback; a result is posted only by the
                            // callback that makes count equal purchases.size.
                            count.element = count.element + 1
                            if (count.element == purchases.size) {
                                acknowledgeLiveData.postValue(
                                    AcknowledgePurchaseResult(
                                        0,
                                        "success",
                                        count.element,
                                        purchases
                                    )
                                )
                            }
                            val labels = hashMapOf("result" to "Success")
                            StatsReporter.get()
                                .report("BillingGlobalAcknowledge", bizLabel, labels)
                        }
                    },
                    AcknowledgeFailCallback(
                        purchase,
                        this,
                        allAcknowledged,
                        count,
                        purchases
                    )
                )
            }
        }
        // When every purchase was already acknowledged no callback runs, so the result is posted
        // here with code 10086 and the full list size.
        if (allAcknowledged.element) {
            acknowledgeLiveData.postValue(
                AcknowledgePurchaseResult(
                    10086,
                    "success",
                    purchases.size,
                    purchases
                )
            )
        }
    }


    /**
     * skyType:  1、SkuType.SUBS ：订阅
     *           2、SkuType.INAPP ：内购
     */
    fun queryPurchases(
        skyType: String
    ) {
        // Looks up purchases of the given type. An error from the lookup itself posts the billing
        // code and message with a zero count and no list.
        BillingHelper.getInstance()
            .queryPurchases(skyType, object : QueryPurchasesCallback {
                override fun onQueryPurchases(purchases: List<Purchase>?) {
                    val labels = hashMapOf("result" to "Success")
                    StatsReporter.get().report("BillingQueryPurchases", bizLabel, labels)

                    // No purchases: posts code 10086 with count 0 and returns, so no
                    // acknowledgement starts.
                    if (purchases == null || purchases.isEmpty()) {
                        queryLiveData.postValue(
                            AcknowledgePurchaseResult(
                                10086,
                                "success",
                                0,
                                purchases
                            )
                        )
                        return
                    }
                    val count = Ref.IntRef()
                    count.element = 0
                    val allAcknowledged = Ref.BooleanRef()
                    allAcknowledged.element = true
                    // Same acknowledgement loop as acknowledgePurchases, but results go to
                    // queryLiveData, and a fully acknowledged list posts code 0 rather than 10086.
                    purchases.forEach { purchase ->
                        if (!purchase.isAcknowledged) {
                            allAcknowledged.element = false
                            Logger.info(
                                TAG,
                                "start acknowledge purchase on result. " + joinStrings(purchase.skus)
                            )
                            BillingHelper.getInstance()
                                .acknowledgePurchase(purchase.purchaseToken, object :
                                    AcknowledgeSuccessCallback {
                                    override fun onAcknowledged(purchaseToken: String) {
                                        Logger.info(
                                            TAG,
                                            "acknowledge purchase success on result. $purchaseToken"
                                        )
                                        count.element = count.element + 1
                                        if (count.element == purchases.size) {
                                            // Uses setValue, which LiveData only permits on the
                                            // main thread, unlike the postValue calls elsewhere in
                                            // this class.
                                            queryLiveData.setValue(
                                                AcknowledgePurchaseResult(
                                                    0,
                                                    "success",
                                                    purchases.size,
                                                    purchases
                                                )
                                            )
                                        }

                                        val labels = hashMapOf("result" to "Success")
                                        StatsReporter.get().report(
                                            "BillingSetupAcknowledge",
                                            bizLabel, labels
                                        )
                                    }
                                }, object : BillingErrorCallback {
                                    override fun onError(code: Int, msg: String) {
                                        Logger.info(
                                            TAG,
                                            "acknowledge purchase failed on result. $msg($code)"
                                        )
                                        // Each failure posts its own -10086 result with the count
                                        // as it stood before this failure, then adds itself to the
                                        // count so later successes can still reach the list size.
                                        // Example: with two pending purchases where the first
                                        // fails, -10086 with count 0 is posted, then code 0 after
                                        // the second succeeds.
                                        queryLiveData.setValue(
                                            AcknowledgePurchaseResult(
                                                -10086,
                                                "fail",
                                                count.element,
                                                purchases
                                            )
                                        )
                                        count.element = count.element + 1

                                        val labels =
                                            hashMapOf("result" to "Failed($code)")
                                        StatsReporter.get().report(
                                            "BillingSetupAcknowledge",
                                            bizLabel, labels
                                        )
                                    }
                                })
                        }
                    }
                    if (allAcknowledged.element) {
                        queryLiveData.postValue(
                            AcknowledgePurchaseResult(
                                0,
                                "success",
                                purchases.size,
                                purchases
                            )
                        )
                    }
                }
            }, object : BillingErrorCallback {
                override fun onError(code: Int, msg: String) {
                    queryLiveData.postValue(AcknowledgePurchaseResult(code, msg, 0, null))

                    val labels = hashMapOf("result" to "Failed($code)")
                    StatsReporter.get().report("BillingQueryPurchases", bizLabel, labels)
                }
            })
    }


    /**
     * Only failures to start the flow are handled here, posting the code and message with null
     * purchases; otherwise purchaseResultLiveData changes only through _purchaseListener.
     */
    fun launchBillingFlow(
        activity: Activity,
        skuDetails: SkuDetails
    ) {
        BillingHelper.getInstance().launchBillingFlow(
            activity,
            skuDetails,
            object : BillingErrorCallback {
                override fun onError(code: Int, message: String?) {
                    purchaseResultLiveData.postValue(PurchaseWrapper(code, message, null))
                }
            })
    }


    /**
     * skuType is echoed into each result so observers can tell which query answered. Success posts
     * code 0 with a list that may be null; failure posts the billing code, "Failed" and no list.
     */
    fun querySkuDetails(skuIdList: List<String>, skuType: String) {
        BillingHelper.getInstance().querySkuDetails(
            skuIdList,
            skuType,
            object : SkuDetailsCallback {
                override fun onSkuDetailsResponse(skuDetailsList: List<SkuDetails>?) {
                    Logger.info(TAG, "query sku detail successfully")
                    skuDetailsLiveData.postValue(
                        QuerySkuDetailsResult(
                            skuType,
                            0,
                            "success",
                            skuDetailsList
                        )
                    )

                    val labels = hashMapOf("result" to "Success")
                    StatsReporter.get().report("BillingQuerySkuDetails", bizLabel, labels)
                }
            },
            object : BillingErrorCallback {
                override fun onError(code: Int, msg: String) {
                    Logger.info("${TAG}Failed to get sku list. $msg($code)")
                    skuDetailsLiveData.postValue(
                        QuerySkuDetailsResult(
                            skuType,
                            code,
                            "Failed",
                            null
                        )
                    )

                    val labels = hashMapOf("result" to "Failed($code)")
                    StatsReporter.get().report("BillingQuerySkuDetails", bizLabel, labels)
                }
            })
    }

    fun setBizLabel(bizLabel: String) {
        this.bizLabel = bizLabel
    }

    /**
     * Undoes the registration made in init, using the same lazy listener instance, after the
     * superclass clean-up.
     */
    override fun onCleared() {
        super.onCleared()
        BillingHelper.getInstance().removePurchasesUpdatedListener(_purchaseListener)
    }

    companion object
}
