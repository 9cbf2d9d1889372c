package com.ai.fly.pay.inapp

import android.app.Activity
import android.widget.TextView
import app.pay.subs.billingErrorMessage
import com.ai.fly.base.service.ABTestService
import com.ai.fly.pay.R
import com.ai.fly.pay.inapp.subscribe.SubscribeFragment
import com.ai.fly.pay.inapp.subscribe.material.LockedTemplate
import com.ai.fly.pay.inapp.widget.MultiTextButton
import com.android.billingclient.api.BillingClient
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File

/**
 * Subscription: for users of the A/B group materialSubLock == 1 (ckAbInfo's gp_ui_abtest), "Make a
 * video" on a ticket-locked template in the editor opens the general subscription screen through
 * PayService; a new user sees the plans Google Play lists for the offered skus, and buying one answers
 * "not paid" (the billing stand-in has no Play Store), so the screen stays open with an error and no
 * RESULT_OK goes back.
 */
@RunWith(RobolectricTestRunner::class)
class SubscriptionScreenTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(SubscriptionScreenTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
            server!!.setAbGroup("gp_ui_abtest", 1)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 80) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(100)
        }
    }

    @Test
    fun newUserMeetsPlansAndAPurchaseAnswersNotPaid() {
        BillingClient.setPurchasesForTest(null)
        LockedTemplate.rebuildServices()
        val (editor, submit) = LockedTemplate.open()
        // the main screen's start asks the server for the device's A/B groups
        val abService = Axis.getService(ABTestService::class.java)!!
        waitFor { abService.getCurAbInfo()?.materialSubLock == 1 }
        assertEquals(1, abService.getCurAbInfo()!!.materialSubLock)
        submit.mSubmitLayout.performClick()
        LockedTemplate.idle(20)
        val intent = shadowOf(editor).nextStartedActivity
        assertNotNull("the editor opens a subscription screen", intent)
        assertEquals(InAppSubsActivity::class.java.name, intent.component!!.className)

        val screen = Robolectric.buildActivity(InAppSubsActivity::class.java, intent).setup().get()
        var fragment: SubscribeFragment? = null
        waitFor {
            fragment = screen.supportFragmentManager.findFragmentById(R.id.subsFl) as? SubscribeFragment
            fragment?.getSelectedSkuDetails() != null
        }
        val plan = fragment!!.getSelectedSkuDetails()!!
        assertEquals(fragment!!.getSelectedGoods()!!.sku, plan.sku)

        ShadowDialog.reset()
        fragment!!.requireView().findViewById<MultiTextButton>(R.id.okBtn).performClick()
        waitFor { ShadowDialog.getLatestDialog() != null }
        val message = ShadowDialog.getLatestDialog()!!.findViewById<TextView>(android.R.id.message)
        assertEquals(billingErrorMessage(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE), message.text.toString())
        assertFalse(screen.isFinishing)
        assertFalse(shadowOf(screen).resultCode == Activity.RESULT_OK)
    }
}
