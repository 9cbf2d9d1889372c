package com.ai.fly.login

import android.content.Intent
import com.ai.fly.biz.main.MainActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File

/**
 * Auto-login: a user signed in in an earlier session (stored sign-in: the login cache and the
 * open id kept in the preferences) is restored at the app's start and, when the main screen starts,
 * signed in again with the stored account, getting a new session from the server. Its own class
 * (own JVM): the sign-in it leaves behind would change the tests that run after it.
 */
@RunWith(RobolectricTestRunner::class)
class AutoLoginJourneyTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(AutoLoginJourneyTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    @Test
    fun aStoredSignInIsRenewedWhenTheMainScreenStarts() {
        // The earlier session: the known user asha@example.com signs in with Google (method 2).
        val result = Axis.getService(LoginService::class.java)!!.login(2, "asha@example.com", null, null).blockingFirst()
        assertTrue(result.loggedIn)
        val oldToken = Axis.getService(LoginService::class.java)!!.getToken()

        // The next start: a new login service restores the stored sign-in, as VFlyApplication does.
        Axis.destroyService(LoginService::class.java)
        val login = Axis.getService(LoginService::class.java)!!
        login.initUserInfoFromCache()
        assertEquals(90010L, login.getUid())
        assertEquals(oldToken, login.getToken())

        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        for (i in 0 until 150) {
            ShadowLooper.idleMainLooper()
            if (login.getToken() != oldToken) break
            Thread.sleep(100)
        }
        assertNotEquals("the main screen's start signs the stored account in again", oldToken, login.getToken())
        assertTrue(login.getToken().isNotEmpty())
        assertTrue(login.isLogin())
        assertEquals(90010L, login.getUid())
        assertEquals("Asha", login.getUserProfile()!!.tBase.sNickname)
    }
}
