/*
 * Runs the whole sign-in flow through real activities against a stub server, and watches the
 * account the push SDK holds as bound. The test clicks from the feed's user icon to the homepage,
 * then the login screen, then the sign-in screen. It hands the sign-in result back to the login
 * screen by hand. It then polls until the login service has a uid and the SDK holds that uid as
 * the bound account. Logging out must clear it again.
 */
package com.midaza.push

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import app.common.account.SignInActivity
import app.homepage.UserHomeFragment
import app.material.home.MaterialHomeFragment
import com.ai.fly.R
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.login.LoginActivity
import com.ai.fly.login.LoginService
import com.ai.fly.user.homepage.UserHomepageActivity
import com.yy.pushsvc.YYPush
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File

/**
 * Account bind: a user who signs in while the main screen is up gets their account bound in the
 * push SDK (MainViewModel on the login event → PushService.bindAccount), and signing out unbinds it.
 */
@RunWith(RobolectricTestRunner::class)
class PushAccountBindTest {

    /**
     * The server lives in the companion because JUnit's class-level hooks must be static; it
     * starts before the first test and stops after the last.
     */
    companion object {
        private lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Throws a NullPointerException if the catalogue resource is not on the test
            // classpath.
            val file = File(PushAccountBindTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
        }
    }

    /**
     * Up to 150 rounds of draining the main looper, checking, then sleeping 100 ms, about 15 s in
     * all. It returns false on timeout, which callers pass to assertTrue.
     */
    private fun waitFor(done: () -> Boolean): Boolean {
        repeat(150) {
            ShadowLooper.idleMainLooper()
            if (done()) return true
            Thread.sleep(100)
        }
        return false
    }

    @Test
    fun signingInBindsTheAccountAndSigningOutUnbindsIt() {
        val app = RuntimeEnvironment.getApplication()
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        var feed: MaterialHomeFragment? = null
        // The feed fragment is looked up by tag every round because it may not be attached yet;
        // the wait ends once its user icon view exists.
        assertTrue(waitFor {
            feed = main.supportFragmentManager.findFragmentByTag("tab_home") as? MaterialHomeFragment
            feed?.userIconView != null
        })
        // The feed's user icon → the homepage → its icon → the login screen → Google sign-in.
        feed!!.userIconView.performClick()
        // Robolectric does not launch started activities by itself, so each hop pops the intent
        // the previous screen queued and builds the next activity from it.
        val homepage = Robolectric.buildActivity(UserHomepageActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        var home: UserHomeFragment? = null
        assertTrue(waitFor {
            // This fragment is tagged with its simple class name, unlike the feed's tab tag.
            home = homepage.supportFragmentManager.findFragmentByTag(UserHomeFragment::class.java.simpleName) as? UserHomeFragment
            home?.view != null
        })
        home!!.view!!.findViewById<View>(R.id.mUserIconIv).performClick()
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(homepage).nextStartedActivity).setup().get()
        login.findViewById<View>(com.ai.fly.login.R.id.mBtnGoogleLayout).performClick()
        // The login screen starts sign-in for a result, so its request is read from the for-result
        // queue; that request is needed again to return the result.
        val request = shadowOf(login).nextStartedActivityForResult
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, request.intent).setup().get()
        // The two text fields take an email and a display name, and button1 submits them.
        signIn.findViewById<EditText>(android.R.id.text1).setText("push.user@example.com")
        signIn.findViewById<EditText>(android.R.id.text2).setText("Push User")
        signIn.findViewById<Button>(android.R.id.button1).performClick()
        // Robolectric does not route results between activities, so the sign-in screen's result
        // code and data are handed to the login screen against the original request.
        shadowOf(login).receiveResult(request.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)

        // The login service comes from the Axis registry; !! fails the test if none is registered.
        val login2 = Axis.getService(LoginService::class.java)!!
        // Both conditions are polled together because the bind can lag behind the sign-in; a uid
        // above zero means signed in.
        assertTrue("signed in", waitFor { login2.getUid() > 0 && YYPush.getInstace().boundAccount != null })
        // The bound account must be the uid written as a decimal string.
        assertEquals(login2.getUid().toString(), YYPush.getInstace().boundAccount)

        // Logout is called on the service directly, not through any screen.
        login2.logout()
        assertTrue("unbound", waitFor { YYPush.getInstace().boundAccount == null })
        assertNull(YYPush.getInstace().boundAccount)
    }
}
