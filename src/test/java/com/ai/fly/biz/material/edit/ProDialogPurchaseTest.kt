/*
 * Follows a purchase from a locked template's Pro dialog through sign-in and the billing screen
 * back to the editor, with a StubServer serving the catalogue. LockedTemplate opens the editor and
 * its submit part and idles the looper. Each screen is built from the intent the previous one
 * queued, and results are handed back with receiveResult, so the steps must run in this order.
 * Before each test the test purchases are cleared, the services are rebuilt and the user is logged
 * out; the user is logged out again after each test.
 */
package com.ai.fly.biz.material.edit

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import app.common.account.SignInActivity
import com.ai.fly.R
import com.ai.fly.login.LoginActivity
import com.ai.fly.login.LoginService
import com.ai.fly.pay.inapp.BillingInAppPayActivity
import com.ai.fly.pay.inapp.InAppSubsActivity
import com.ai.fly.pay.inapp.subscribe.material.LockedTemplate
import com.ai.fly.pay.inapp.subscribe.material.MaterialSubPayActivity
import com.android.billingclient.api.BillingClient
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File

/**
 * One-time purchase from the editor: the Pro dialog of a paid template (home feed → editor →
 * "no watermark") signs a signed-out user in and then buys the template's goods (its bi_goods_ext);
 * the billing stand-in answers "not paid", so the purchase screen closes unpaid and the template
 * stays locked.
 */
@RunWith(RobolectricTestRunner::class)
class ProDialogPurchaseTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(ProDialogPurchaseTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    @Before
    fun rebuildServices() {
        // Clearing the test purchases makes the user start out as a non-member.
        BillingClient.setPurchasesForTest(null)
        LockedTemplate.rebuildServices()
        // LoginService is destroyed before being fetched again, so logout runs on a freshly built
        // instance.
        Axis.destroyService(LoginService::class.java)
        Axis.getService(LoginService::class.java)?.logout()
    }

    @After
    fun signOut() {
        Axis.getService(LoginService::class.java)?.logout()
    }

    @Test
    fun theProDialogBuysTheTemplateAndTheBillingAnswersNotPaid() {
        val (editor, submit) = LockedTemplate.open()
        // After the reset, getLatestDialog returns the dialog this click opens rather than one
        // left over from opening the editor.
        ShadowDialog.reset()
        submit.findViewById<View>(R.id.submit_no_water_btn).performClick()
        val dialog = ShadowDialog.getLatestDialog() as ActionProDialog
        // The dialog carries the template's goods, and this SKU is what the billing screen must
        // return later.
        assertEquals("vfly_template_love_story", dialog.materialItem!!.biGoodsExt!!.sku)

        // a signed-out user's buy goes through the app's sign-in, then the purchase starts
        dialog.findViewById<Button>(R.id.payConfirmBtn).performClick()
        // Because the user is signed out, the confirm button starts LoginActivity instead of the
        // purchase.
        val loginIntent = shadowOf(editor).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, loginIntent.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, loginIntent).setup().get()
        login.findViewById<View>(com.ai.fly.login.R.id.mBtnGoogleLayout).performClick()
        // The login screen starts SignInActivity for a result; the test fills in its fields and
        // hands its result back by hand.
        val request = shadowOf(login).nextStartedActivityForResult
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, request.intent).setup().get()
        signIn.findViewById<EditText>(android.R.id.text1).setText("asha@example.com")
        signIn.findViewById<EditText>(android.R.id.text2).setText("Asha")
        signIn.findViewById<Button>(android.R.id.button1).performClick()
        shadowOf(login).receiveResult(request.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
        // Waits until the login has completed and the dialog has closed, the point at which the
        // purchase starts.
        LockedTemplate.idle(80) { Axis.getService(LoginService::class.java)!!.isLogin() && !dialog.isShowing }

        // The purchase is started from the editor, so its for-result intent is read from the
        // editor's shadow and not the login screen's.
        val started = shadowOf(editor).nextStartedActivityForResult
        assertEquals(925, started.requestCode)
        assertEquals(BillingInAppPayActivity::class.java.name, started.intent.component!!.className)
        val screen = Robolectric.buildActivity(BillingInAppPayActivity::class.java, started.intent).setup().get()
        // Gives the billing answer up to 20 rounds to finish the screen.
        LockedTemplate.idle(20) { screen.isFinishing }
        assertTrue(screen.isFinishing)
        // Left unpaid, the screen finishes cancelled but still returns the SKU and item id it
        // tried to buy.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
        assertEquals("vfly_template_love_story", shadowOf(screen).resultIntent.getStringExtra("sku"))
        assertEquals(1002L, shadowOf(screen).resultIntent.getLongExtra("item_id", 0))
        // The cancelled result goes to the editor, and the template must stay locked afterwards.
        shadowOf(editor).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)

        // still locked: "Make a video" meets the paywall again
        assertFalse(Axis.getService(LoginService::class.java)!!.isMember())
        // Drains every queued intent, so the next read sees only what the submit click starts.
        while (shadowOf(editor).nextStartedActivity != null) { }
        submit.mSubmitLayout.performClick()
        LockedTemplate.idle(20)
        val paywall = shadowOf(editor).nextStartedActivity?.component?.className
        // Either subscription screen counts as the paywall; on failure, the message shows which
        // class was started instead.
        assertTrue(paywall, paywall == MaterialSubPayActivity::class.java.name || paywall == InAppSubsActivity::class.java.name)
    }
}
