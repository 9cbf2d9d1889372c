package com.ai.fly.boot

import android.app.Application
import org.robolectric.RuntimeEnvironment
import app.common.billing.AcknowledgeSuccessCallback
import app.common.billing.BillingErrorCallback
import app.common.billing.BillingHelper
import app.common.billing.QueryPurchasesCallback
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * Membership restore at start (J89): start-up queries "subs" through the billing helper (BillingHelper). Without a purchase
 * the answer is an empty list (unpaid), and acknowledging a token Play does not know fails.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SubscriptionRestoreTest {

    private class Collect : QueryPurchasesCallback {
        var calls = 0
        var purchases: List<Purchase>? = null
        override fun onQueryPurchases(purchases: List<Purchase>?) {
            calls++
            this.purchases = purchases
        }
    }

    @After
    fun clear() = BillingClient.setPurchasesForTest(null)

    @Test
    fun subsQueryAnswersUnpaidAndUnknownTokenIsNotAcknowledged() {
        val manager = BillingHelper.getInstance()
        manager.initialize(RuntimeEnvironment.getApplication())
        val listener = Collect()
        manager.queryPurchases("subs", listener, null)
        ShadowLooper.idleMainLooper()
        assertEquals(1, listener.calls)
        assertNotNull(listener.purchases)
        assertTrue(listener.purchases!!.isEmpty())

        var errorCode = 0
        manager.acknowledgePurchase("unknown-token", object : AcknowledgeSuccessCallback {
            override fun onAcknowledged(purchaseToken: String) = throw AssertionError("acknowledged")
        }, object : BillingErrorCallback {
            override fun onError(code: Int, msg: String) { errorCode = code }
        })
        ShadowLooper.idleMainLooper()
        assertEquals(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, errorCode)
    }

    @Test
    fun aPurchaseSetByTheTestIsReportedAndAcknowledged() {
        BillingClient.setPurchasesForTest(listOf(Purchase("t1", listOf("vip_month"), Purchase.PurchaseState.PURCHASED, false)))
        val manager = BillingHelper.getInstance()
        manager.initialize(RuntimeEnvironment.getApplication())
        val listener = Collect()
        manager.queryPurchases("subs", listener, null)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("vip_month"), listener.purchases!!.single().skus)

        var acked: String? = null
        manager.acknowledgePurchase("t1", object : AcknowledgeSuccessCallback {
            override fun onAcknowledged(purchaseToken: String) { acked = purchaseToken }
        }, null)
        ShadowLooper.idleMainLooper()
        assertEquals("t1", acked)
    }
}
