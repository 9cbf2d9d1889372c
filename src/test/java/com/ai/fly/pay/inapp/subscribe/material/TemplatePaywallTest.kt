/*
 * Drives a ticket-locked template from the main feed into the editor and on to the template
 * paywall. It checks that the template's own plans win over the general ones, and that a purchase
 * answered with BILLING_UNAVAILABLE unlocks nothing. LockedTemplate holds the shared route. Its
 * rebuildServices drops cached Axis services so that each test rebuilds them against the
 * StubServer. Its open returns the editor and its submit layout with the started-activity queue
 * drained, so the next click's intent is the first one read. The StubServer starts once per class
 * with gp_ui_abtest set to 0.
 */
package com.ai.fly.pay.inapp.subscribe.material

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.material.edit.impl.MaterialLocalVideoEditFragment
import app.material.home.MaterialHomeFragment
import app.pay.subs.billingErrorMessage
import com.ai.fly.R
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.biz.material.edit.MaterialEditActivity
import com.ai.fly.biz.material.view.MaterialSubmitLayout
import com.ai.fly.login.LoginService
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.material.home.MaterialHomeService
import com.ai.fly.pay.inapp.subscribe.SubGoodsLoader
import com.ai.fly.pay.inapp.subscribe.SubscribeFragment
import com.ai.fly.pay.inapp.widget.MultiTextButton
import com.android.billingclient.api.BillingClient
import com.bi.baseapi.service.watermark.IVideoWatermarkService
import com.dralavo.venus.VenusResourceInternal
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File
import java.util.concurrent.TimeUnit

/** The way to a locked template's "Make a video" click: MainActivity's feed → the editor → the template's resources. */
internal object LockedTemplate {
    /**
     * Pumps the main looper up to times rounds, 100 ms of real time apart, and stops early once
     * until holds; with the default until every round runs, so idle(20) waits about 2 seconds for
     * background work to post back.
     */
    fun idle(times: Int, until: () -> Boolean = { false }) {
        for (i in 0 until times) {
            ShadowLooper.idleMainLooper()
            if (until()) return
            Thread.sleep(100)
        }
    }

    /**
     * Destroying these Axis services makes the next getService build fresh instances, so A/B info
     * or loaded plans from an earlier test do not carry over; callers run this before open.
     */
    fun rebuildServices() {
        Axis.destroyService(CommonService::class.java)
        Axis.destroyService(VenusResourceInternal::class.java)
        Axis.destroyService(MaterialHomeService::class.java)
        Axis.destroyService(MaterialEditService::class.java)
        Axis.destroyService(IVideoWatermarkService::class.java)
        Axis.destroyService(ABTestService::class.java)
    }

    /** Opens "Love Story" (ticket-locked) from the home feed, fetches its resources, clears what was started so far. */
    fun open(): Pair<MaterialEditActivity, MaterialSubmitLayout> {
        val app = RuntimeEnvironment.getApplication()
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        var home: MaterialHomeFragment? = null
        // Waits up to 60 rounds for the home tab's adapter to hold more than two items, because
        // open clicks position 2 and needs it bound.
        idle(60) {
            home = main.supportFragmentManager.findFragmentByTag("tab_home") as? MaterialHomeFragment
            (home?.materialAdapter?.data?.size ?: 0) > 2
        }
        val adapter = home!!.materialAdapter
        // Lets work posted within the next second run before the click, so the listener acts on a
        // settled list.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        adapter.onItemClickListener.onItemClick(adapter, home!!.contentRecyclerView, 2)
        // Robolectric does not launch started activities, so the editor is built by hand from the
        // intent MainActivity queued.
        val editor = Robolectric.buildActivity(MaterialEditActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        var fragment: MaterialLocalVideoEditFragment? = null
        idle(50) {
            fragment = editor.supportFragmentManager.fragments.filterIsInstance<MaterialLocalVideoEditFragment>().firstOrNull()
            fragment != null
        }
        // Guards the route: position 2 of the stub feed must be the ticket-locked template, or
        // every later assertion would test the wrong item.
        assertEquals("Love Story", fragment!!.materialItem.biName)
        val submit = editor.findViewById<MaterialSubmitLayout>(R.id.submit_btn)
        // This first click fetches the template's resources, and value_et appears once they are
        // ready.
        submit.mSubmitLayout.performClick()
        idle(100) { editor.findViewById<View>(R.id.value_et) != null }
        // Reading nextStartedActivity pops the queue, so this empty loop discards every intent
        // started so far, and the caller's next read is the one its own click starts.
        while (shadowOf(editor).nextStartedActivity != null) { }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        return editor to submit
    }
}

/**
 * Per-template paywall: for a new user (A/B group gp_ui_abtest 0), "Make a video" on a ticket-locked
 * template opens the template subscription screen (PayService.startMaterialSubPayForResult), which offers
 * the template's own plans (loaded when the editor opened it) over the general ones; buying one answers
 * "not paid" (the billing stand-in), so nothing is unlocked.
 */
@RunWith(RobolectricTestRunner::class)
class TemplatePaywallTest {

    /**
     * One server serves all tests of the class; group 0 is the group whose users are sent to the
     * per-template paywall rather than the general screen.
     */
    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(TemplatePaywallTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start(); it.setAbGroup("gp_ui_abtest", 0) }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    /**
     * Runs before each test: clearing test purchases keeps the user a non-member, and rebuilding
     * services makes each test reload A/B info and plans.
     */
    @Before
    fun rebuildServices() {
        BillingClient.setPurchasesForTest(null)
        LockedTemplate.rebuildServices()
    }

    @Test
    fun aNewUserMeetsTheTemplatePaywallAndAPurchaseAnswersNotPaid() {
        val (editor, submit) = LockedTemplate.open()
        // both the general plans (main screen's start) and the template's (editor's open) have arrived
        LockedTemplate.idle(80) { SubGoodsLoader.preLoadSubGoods != null && SubGoodsLoader.preLoadLockGoods != null }
        assertNotNull(SubGoodsLoader.preLoadSubGoods)
        submit.mSubmitLayout.performClick()
        LockedTemplate.idle(20)
        // open emptied the queue, so this intent comes from this click; any other screen fails the
        // class-name check.
        val started = shadowOf(editor).nextStartedActivity
        assertEquals(MaterialSubPayActivity::class.java.name, started?.component?.className)
        val screen = Robolectric.buildActivity(MaterialSubPayActivity::class.java, started).setup().get()
        var fragment: SubscribeFragment? = null
        // The fragment is attached into subsFl after setup and its sku details arrive from billing
        // later, so the loop polls both.
        LockedTemplate.idle(80) {
            fragment = screen.supportFragmentManager.findFragmentById(com.ai.fly.pay.R.id.subsFl) as? SubscribeFragment
            fragment?.getSelectedSkuDetails() != null
        }
        // the template's plans (account.json goodsPages, type 1 id 1002), not the general "goods"
        assertEquals("vfly_template_week", fragment!!.getSelectedGoods()!!.sku)
        // Reset so getLatestDialog can only return a dialog raised by this purchase click.
        ShadowDialog.reset()
        fragment!!.requireView().findViewById<MultiTextButton>(com.ai.fly.pay.R.id.okBtn).performClick()
        LockedTemplate.idle(40) { ShadowDialog.getLatestDialog() != null }
        val message = ShadowDialog.getLatestDialog()!!.findViewById<TextView>(android.R.id.message)
        // The text must equal billingErrorMessage for BILLING_UNAVAILABLE, and neither RESULT_OK
        // nor membership may follow.
        assertEquals(billingErrorMessage(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE), message.text.toString())
        assertFalse(shadowOf(screen).resultCode == Activity.RESULT_OK)
        assertFalse(Axis.getService(LoginService::class.java)!!.isMember())
    }
}
