/*
 * Exercises the account flows end to end against a StubServer loaded from the catalogue.json test
 * resource. MainActivity's feed icon opens the user homepage, and the homepage's icon leads
 * through LoginActivity to SignInActivity, whose result is fed back by hand. The homepage,
 * messages, settings and launch report are then checked. Services are destroyed before each test
 * so Axis builds them again against this server, and each test signs out after because the login
 * state outlives it. Activities are not navigated for real: next() reads each started intent from
 * the starter's shadow and builds the target from it.
 */
package com.ai.fly.user

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import app.common.account.SignInActivity
import app.filecache.DeviceInfo
import app.homepage.UserHomeFragment
import app.material.home.MaterialHomeFragment
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.login.LoginActivity
import com.ai.fly.login.LoginService
import com.ai.fly.material.home.MaterialHomeService
import com.ai.fly.settings.SettingActivity
import com.ai.fly.user.homepage.UserHomepageActivity
import com.ai.fly.user.message.MessageActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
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
 * Login, user homepage, messages, settings entry: from the template feed's user icon
 * a new user reaches the homepage, signs in with the account they give (Google), registers the
 * stand-in server's new user, and then opens messages and settings from the homepage.
 */
@RunWith(RobolectricTestRunner::class)
class AccountJourneyTest {

    companion object {
        /**
         * Shared by all tests of the class: started once before them and stopped after them.
         */
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // getResource gives null when the resource is missing, so the !! fails the whole class
            // at setup.
            val file = File(AccountJourneyTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }

        /**
         * Up to 80 rounds of 100 ms, about 8 s. Each round idles the main looper before checking,
         * and a timeout just returns, leaving the caller's assertions to fail.
         */
        private fun waitFor(done: () -> Boolean) {
            for (i in 0 until 80) {
                ShadowLooper.idleMainLooper()
                if (done()) return
                Thread.sleep(100)
            }
        }

        /**
         * Checks that the starter's next started intent targets type, then builds and sets up that
         * activity with the same intent so its extras reach it. nextStartedActivity consumes the
         * intent, so reading it twice for one start finds nothing.
         */
        private fun <T : Activity> next(from: Activity, type: Class<T>): T {
            val intent = shadowOf(from).nextStartedActivity
            assertNotNull("nothing started from ${from.javaClass.simpleName}", intent)
            assertEquals(type.name, intent.component!!.className)
            return Robolectric.buildActivity(type, intent).setup().get()
        }

        /** MainActivity → the feed's user icon → the homepage of the (not yet signed-in) user. */
        fun openHomepage(): UserHomepageActivity {
            val app = RuntimeEnvironment.getApplication()
            val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
            // The feed fragment is looked up by the tag tab_home on every poll, and waiting
            // continues until it exists and has its user icon.
            var feed: MaterialHomeFragment? = null
            waitFor {
                feed = main.supportFragmentManager.findFragmentByTag("tab_home") as? MaterialHomeFragment
                feed?.userIconView != null
            }
            feed!!.userIconView.performClick()
            return next(main, UserHomepageActivity::class.java)
        }

        /**
         * Finds the fragment by its class's simple name used as tag, and waits until its view is
         * created so callers can look up views in it.
         */
        fun homeFragment(activity: FragmentActivity): UserHomeFragment {
            var fragment: UserHomeFragment? = null
            waitFor {
                fragment = activity.supportFragmentManager.findFragmentByTag(UserHomeFragment::class.java.simpleName) as? UserHomeFragment
                fragment?.view != null
            }
            return fragment!!
        }
    }

    @Before
    fun rebuildServices() {
        // Destroying these makes Axis build new ones, so none keeps state or a server address from
        // an earlier test class.
        Axis.destroyService(CommonService::class.java)
        Axis.destroyService(MaterialHomeService::class.java)
        Axis.destroyService(LoginService::class.java)
        Axis.destroyService(UserServiceInternal::class.java)
    }

    /** The signed-in user stays in the process's login service and cache: sign out for the tests after. */
    @After
    fun signOut() {
        // The service is nullable here; when it is absent, nothing is signed out.
        Axis.getService(LoginService::class.java)?.logout()
    }

    /** Signs in from the homepage's icon with the account given in the sign-in screen. */
    private fun signIn(homepage: UserHomepageActivity, email: String, name: String) {
        // The Google button does not sign in by itself: it starts SignInActivity for a result. The
        // test builds that activity, types the email and name into its two fields and submits. It
        // then hands the result code and intent back to LoginActivity with receiveResult, as the
        // system would. The login screen finishing is taken as success.
        homeFragment(homepage).view!!.findViewById<View>(R.id.mUserIconIv).performClick()
        val login = next(homepage, LoginActivity::class.java)
        login.findViewById<View>(com.ai.fly.login.R.id.mBtnGoogleLayout).performClick()
        val request = shadowOf(login).nextStartedActivityForResult
        assertEquals(SignInActivity::class.java.name, request.intent.component!!.className)
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, request.intent).setup().get()
        signIn.findViewById<EditText>(android.R.id.text1).setText(email)
        signIn.findViewById<EditText>(android.R.id.text2).setText(name)
        signIn.findViewById<Button>(android.R.id.button1).performClick()
        assertTrue(signIn.isFinishing)
        shadowOf(login).receiveResult(request.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
        waitFor { login.isFinishing }
        assertTrue("the login screen closes once signed in", login.isFinishing)
    }

    @Test
    fun aNewUserSignsInFromTheHomepageAndReachesMessagesAndSettings() {
        val homepage = openHomepage()
        val root = homeFragment(homepage).view!!
        // Signed out: the login prompt, or (guest A/B group) the empty profile with its login button.
        assertTrue(root.findViewById<View>(R.id.mUnloginLayout).visibility == View.VISIBLE ||
            root.findViewById<View>(R.id.mBtnLogin).visibility == View.VISIBLE)

        signIn(homepage, "meera@example.com", "Meera")

        val login = Axis.getService(LoginService::class.java)!!
        assertTrue(login.isLogin())
        assertTrue(login.getUid() > 100000)
        assertFalse(login.isMember())
        // The nickname is filled asynchronously after the login result, so the test waits before
        // asserting.
        waitFor { root.findViewById<android.widget.TextView>(R.id.mNicknameTv).text.toString() == "Meera" }
        assertEquals("Meera", root.findViewById<android.widget.TextView>(R.id.mNicknameTv).text.toString())
        assertEquals("ID: ${login.getUid()}", root.findViewById<android.widget.TextView>(R.id.mUserIdTv).text.toString())
        assertEquals(View.GONE, root.findViewById<View>(R.id.mUnloginLayout).visibility)

        // The server keeps the new user's profile.
        var profile: String? = null
        // getUserInfo is an Rx stream; the subscriber records the nickname from the nested
        // profile. If the answer has no data, profile stays null, waitFor times out and the
        // assertion fails.
        login.getUserInfo(login.getUid()).subscribe { profile = it.data?.tProfile?.tBase?.sNickname }
        waitFor { profile != null }
        assertEquals("Meera", profile)

        root.findViewById<View>(R.id.mBtnMsgIv).performClick()
        next(homepage, MessageActivity::class.java)
        // The same root view serves after the first next(), because the homepage activity stays
        // and its buttons start further intents.
        root.findViewById<View>(R.id.mBtnSettingIv).performClick()
        next(homepage, SettingActivity::class.java)
    }

    @Test
    fun aKnownUserSeesTheCommentsAndLikesOnTheirVideosNewestFirst() {
        val homepage = openHomepage()
        // With an empty name given, the nickname checked next is the one the server already holds
        // for this account.
        signIn(homepage, "sunrise@example.com", "")
        val root = homeFragment(homepage).view!!
        waitFor { root.findViewById<android.widget.TextView>(R.id.mNicknameTv).text.toString() == "Sunrise Studio" }
        assertEquals("Sunrise Studio", root.findViewById<android.widget.TextView>(R.id.mNicknameTv).text.toString())

        root.findViewById<View>(R.id.mBtnMsgIv).performClick()
        val messages = next(homepage, MessageActivity::class.java)
        // Maps each MessageFragment's ext_type argument to the notifications its adapter holds. A
        // fragment without a view or adapter yet maps to an empty list, and for two fragments of
        // one type associate keeps only the last.
        fun lists(): Map<Int, List<com.ai.fly.base.wup.VF.Notification>> = messages.supportFragmentManager.fragments
            .filterIsInstance<app.user.message.MessageFragment>()
            .associate { it.requireArguments().getInt("ext_type") to
                ((it.view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mRv)?.adapter
                    as? com.ai.fly.user.message.adapter.MessageAdapter)?.data ?: emptyList<com.ai.fly.base.wup.VF.Notification>()) }
        // Both lists must have arrived before any check, since the fragments load separately.
        waitFor { lists()[2]?.size == 2 && lists()[4]?.size == 1 }
        val comments = lists()[2]!!
        // The order 7003 then 7001 is what the test name calls newest first.
        assertEquals(listOf(7003L, 7001L), comments.map { it.lId })
        assertEquals("Flower Posts", comments[1].sNickname)
        assertEquals("Lovely sunrise!", comments[1].sContent)
        assertEquals(-1, comments[0].iTag)
        assertEquals(listOf("Asha"), lists()[4]!!.map { it.sNickname })
    }

    /** Settings' log-out, confirmed, signs the user out of the app's login service. */
    @Test
    fun aSignedInUserLogsOutFromSettings() {
        val homepage = openHomepage()
        signIn(homepage, "leaving@example.com", "Leaving")
        val login = Axis.getService(LoginService::class.java)!!
        assertTrue(login.isLogin())
        homeFragment(homepage).view!!.findViewById<View>(R.id.mBtnSettingIv).performClick()
        val settings = next(homepage, SettingActivity::class.java)
        // Idling lets the settings fragment's view be created before its logout button is looked
        // up through the activity.
        ShadowLooper.idleMainLooper()
        val logout = settings.findViewById<View>(com.ai.fly.settings.R.id.mBtnLogout)
        assertEquals(View.VISIBLE, logout.visibility)
        logout.performClick()
        // Confirming the dialog performs the logout; the wait covers it finishing after the click.
        org.robolectric.shadows.ShadowDialog.getLatestDialog()
            .findViewById<View>(com.ai.fly.base.R.id.box_alert_dialog_ok_btn).performClick()
        waitFor { !login.isLogin() }
        assertFalse(login.isLogin())
        // The same button view is checked again: once signed out, it is hidden.
        assertEquals(View.GONE, logout.visibility)
    }

    /** MainViewModel.requestLaunch's call: the country of the SIM operator, else the one the caller's id names. */
    @Test
    fun theLaunchReportAnswersTheCountryOfTheSimOperator() {
        // doLaunch is called on the service directly, not through the main screen; each call's
        // first emission carries the country.
        val main = Axis.getService(com.ai.fly.biz.main.MainServiceInternal::class.java)!!
        assertEquals("IN", main.doLaunch("40445").blockingFirst().sCountry)
        assertEquals("US", main.doLaunch("310260").blockingFirst().sCountry)
        val own = Axis.getService(LoginService::class.java)!!.getUserId().sCountry
        // An empty operator code makes the answer fall back to the country in the login service's
        // user id.
        assertEquals(own, main.doLaunch("").blockingFirst().sCountry)
    }
}
