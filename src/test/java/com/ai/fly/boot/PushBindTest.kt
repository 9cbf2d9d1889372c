/*
 * Covers the push-token bind request in four ways: its JCE round trip, the WUP packet built by
 * WupConverters, VendorTokenCleaner's per-channel prefs keys of the form
 * "vfly_report_token_request_" plus the channel name, and PushConfigProvider's cached instances.
 * request() builds a fixed PushBindReq that varies only in its device token. The prefs tests
 * initialise RuntimeContext with the application before they touch PrefsUtil.
 */
package com.ai.fly.boot

import android.app.Application
import app.common.util.PrefsUtil
import app.http.wup.WupConverters
import app.push.report2.VendorTokenCleaner
import app.reserved.PushConfigProvider
import app.reserved.PushTokenBinder
import com.ai.fly.base.wup.VF.UserId
import com.dralavo.common.ZCOMM.PushBindReq
import com.dralavo.commonutil.system.RuntimeContext
import com.duowan.taf.jce.JceInputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The push token bind: its WUP request survives encoding (the binder compares a stored request with
 * the new one), goes out as commui.pushBind, and clearing a channel makes the next bind go out again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushBindTest {

    /**
     * Only the token varies, so the inequality check shows that equals takes sDeviceToken into
     * account.
     */
    private fun request(token: String) = PushBindReq().apply {
        tId = UserId(7L, "guid", "", "ua", 3, "US", "en")
        iPlatform = 6
        sDeviceToken = token
        sMobileInfo = "Google&google&Pixel&30"
    }

    @Test
    fun aBindRequestReadsBackEqual() {
        val req = request("tok-1")
        val back = PushBindReq()
        // readFrom decodes the bytes that toByteArray produced. Equality afterwards means no field
        // is lost in encoding.
        back.readFrom(JceInputStream(req.toByteArray()))
        assertEquals(req, back)
        assertNotEquals(req, request("tok-2"))
    }

    @Test
    fun theBindGoesOutAsCommuiPushBind() {
        val req = request("tok-1")
        // The packet is read as a JCE struct: tag 0 holds the servant name, tag 1 the function
        // name and tag 2 the encoded request. The true flag marks each one as required.
        val packet = JceInputStream(WupConverters.encodeRequest("commui", "pushBind", req))
        assertEquals("commui", packet.readString(0, true))
        assertEquals("pushBind", packet.readString(1, true))
        assertArrayEquals(req.toByteArray(), packet.read(ByteArray(0), 2, true))
    }

    @Test
    fun clearingAChannelForgetsItsStoredBind() {
        RuntimeContext.init(RuntimeEnvironment.getApplication())
        PrefsUtil.putString("vfly_report_token_request_FCM", "stored")
        PrefsUtil.putString("vfly_report_token_request_HUAWEI", "stored")
        // Only the FCM key is emptied; the HUAWEI key keeps its value.
        VendorTokenCleaner.clearToken("FCM")
        assertEquals("", PrefsUtil.getString("vfly_report_token_request_FCM", ""))
        assertEquals("stored", PrefsUtil.getString("vfly_report_token_request_HUAWEI", ""))
    }

    @Test
    fun onlyANewTokenMakesTheStoredBindStale() {
        RuntimeContext.init(RuntimeEnvironment.getApplication())
        // The first clean with "t1" runs before anything is stored. A second clean with the same
        // "t1" keeps "stored", while "t2" empties it.
        VendorTokenCleaner.clean("Xiaomi", "t1")
        PrefsUtil.putString("vfly_report_token_request_Xiaomi", "stored")
        VendorTokenCleaner.clean("Xiaomi", "t1")
        assertEquals("stored", PrefsUtil.getString("vfly_report_token_request_Xiaomi", ""))
        VendorTokenCleaner.clean("Xiaomi", "t2")
        assertEquals("", PrefsUtil.getString("vfly_report_token_request_Xiaomi", ""))
    }

    @Test
    fun theProviderKeepsOneBinderAndMaterialSource() {
        val provider = PushConfigProvider()
        assertTrue(provider.getTokenBindConfig() is PushTokenBinder)
        // assertSame checks that it is the same instance, not just an equal one.
        assertSame(provider.getTokenBindConfig(), provider.getTokenBindConfig())
        assertSame(provider.getMaterialConfig(), provider.getMaterialConfig())
    }
}
