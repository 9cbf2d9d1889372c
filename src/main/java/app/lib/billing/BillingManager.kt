package app.lib.billing

import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener

/**
 * One Google Play BillingClient for the app. Requests made before the connection is ready wait and run
 * once it is set up; a failed set-up reports null purchases / the error code to the waiting callers.
 */
class BillingManager private constructor() {

    private var client: BillingClient? = null
    private var connected = false
    private val pending = mutableListOf<(BillingResult?) -> Unit>()

    /** Purchases pushed by the purchase flow go to this listener, if any. */
    var purchaseListener: PurchaseUpdateListener? = null

    @Synchronized
    fun init(context: Context) {
        if (client != null) return
        client = BillingClient.newBuilder(context.applicationContext)
            .setListener(PurchasesUpdatedListener { result, purchases ->
                purchaseListener?.onPurchasesUpdated(
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) purchases else null
                )
            })
            .enablePendingPurchases()
            .build()
        connect()
    }

    private fun connect() {
        client?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val ok = billingResult.responseCode == BillingClient.BillingResponseCode.OK
                val waiting = synchronized(this@BillingManager) {
                    connected = ok
                    pending.toList().also { pending.clear() }
                }
                waiting.forEach { it(if (ok) null else billingResult) }
            }

            override fun onBillingServiceDisconnected() {
                synchronized(this@BillingManager) { connected = false }
            }
        })
    }

    /** Runs [action] once connected; with the failing result when set-up failed or init was not called. */
    private fun whenReady(action: (BillingResult?) -> Unit) {
        val runNow = synchronized(this) {
            when {
                client == null -> BillingResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "not initialised")
                connected || client?.isReady == true -> null
                else -> { pending.add(action); return }
            }
        }
        action(runNow)
    }

    /** Asks Google Play for the owned purchases of [skuType] ("subs" or "inapp"). */
    fun queryPurchases(skuType: String, listener: PurchaseUpdateListener, errorListener: AcknowledgeErrorListener?) {
        whenReady { failure ->
            if (failure != null) {
                errorListener?.onError(failure.responseCode, failure.debugMessage)
                listener.onPurchasesUpdated(null)
                return@whenReady
            }
            client!!.queryPurchasesAsync(skuType) { result, purchases ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    listener.onPurchasesUpdated(purchases)
                } else {
                    errorListener?.onError(result.responseCode, result.debugMessage)
                    listener.onPurchasesUpdated(null)
                }
            }
        }
    }

    fun acknowledgePurchase(purchaseToken: String, listener: AcknowledgeListener, errorListener: AcknowledgeErrorListener?) {
        whenReady { failure ->
            if (failure != null) {
                errorListener?.onError(failure.responseCode, failure.debugMessage)
                return@whenReady
            }
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
            client!!.acknowledgePurchase(params) { result ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    listener.onAcknowledged(purchaseToken)
                } else {
                    errorListener?.onError(result.responseCode, result.debugMessage)
                }
            }
        }
    }

    companion object {
        private val INSTANCE = BillingManager()

        @JvmStatic
        fun getInstance(): BillingManager = INSTANCE
    }
}
