package com.midaza.push

import app.network.NetworkHolder
import com.google.firebase.iid.FirebaseInstanceId
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.io.File

/**
 * The token bind. At the app's start (VFlyApplication.initPush) the push SDK asks FCM for the
 * device's token; the token FCM gives reaches the app, which binds it to the device on the app's
 * server (commui.pushBind, FCM's channel 6).
 */
@RunWith(RobolectricTestRunner::class)
class PushTokenBindTest {

    companion object {
        private lateinit var server: StubServer

        /** The server and the phone's FCM token are there before the app starts. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(PushTokenBindTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
            FirebaseInstanceId.setTokenForTest("fcm-device-token")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            FirebaseInstanceId.setTokenForTest(null)
            server.stop()
        }
    }

    @Test
    fun theFcmTokenIsBoundToTheDeviceOnTheAppsServer() {
        val device = NetworkHolder.getCommonParams().deviceId
        repeat(150) {
            if (server.boundPushToken(device, 6) == null) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(100)
            }
        }
        assertEquals("fcm-device-token", server.boundPushToken(device, 6))
    }
}
