package com.bi.minivideo.data.http.repository

import com.ai.fly.login.LoginService
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File

/**
 * No caller in the app: the record config API, through its repository, asks the config
 * server whether the signed-in user's capture time is extended.
 */
@RunWith(RobolectricTestRunner::class)
class RecordConfigRepositoryTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(RecordConfigRepositoryTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    @Test
    fun theCaptureTimeExtensionIsThatOfTheSignedInUser() {
        val signedOut = IsodaConfigRepository.isCaptureMaxTimeExtended().blockingFirst()
        assertEquals(0, signedOut.code)
        assertFalse(signedOut.data!!.extend)

        // asha@example.com (uid 90010) has the longer capture time on the server.
        assertTrue(Axis.getService(LoginService::class.java)!!.login(2, "asha@example.com", null, null).blockingFirst().loggedIn)
        val signedIn = IsodaConfigRepository.isCaptureMaxTimeExtended().blockingFirst()
        assertEquals(0, signedIn.code)
        assertTrue(signedIn.data!!.extend)
    }
}
