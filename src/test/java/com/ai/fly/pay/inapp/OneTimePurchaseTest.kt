package com.ai.fly.pay.inapp

import android.app.Activity
import com.ai.fly.pay.PayService
import com.android.billingclient.api.BillingClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import tv.athena.core.axis.Axis

/**
 * J87 one-time purchase: PayService.startInAppPay (as the editor's Pro dialog calls it, request 925)
 * opens the purchase screen, which looks the item up in Google Play and starts the purchase; the
 * billing stand-in answers "not paid", so the screen closes with RESULT_CANCELED for that item.
 */
@RunWith(RobolectricTestRunner::class)
class OneTimePurchaseTest {

    @Test
    fun aOneTimePurchaseAnswersNotPaid() {
        BillingClient.setPurchasesForTest(null)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Axis.getService(PayService::class.java)!!.startInAppPay(host, "vfly_no_watermark", "", 1002L, 2, 925)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(925, started.requestCode)
        assertEquals(BillingInAppPayActivity::class.java.name, started.intent.component!!.className)

        val screen = Robolectric.buildActivity(BillingInAppPayActivity::class.java, started.intent).setup().get()
        for (i in 0 until 20) {
            ShadowLooper.idleMainLooper()
            if (screen.isFinishing) break
        }
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
        assertEquals("vfly_no_watermark", shadowOf(screen).resultIntent.getStringExtra("sku"))
        assertEquals(1002L, shadowOf(screen).resultIntent.getLongExtra("item_id", 0))
    }
}
