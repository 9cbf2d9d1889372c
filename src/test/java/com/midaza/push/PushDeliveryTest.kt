package com.midaza.push

import android.app.ActivityManager
import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import app.reserved.PushConfigProvider
import com.ai.fly.biz.main.MainActivity
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.webview.CommonWebViewActivity
import com.melvirex.vfly.PushService
import com.yy.hiidostatis.inner.util.hdid.DeviceProxy
import com.yy.pushsvc.bridge.YYPushMsgDispacher
import com.yy.pushsvc.core.AppInfo
import com.yy.pushsvc.core.OptionConfig
import com.yy.pushsvc.model.TokenStore
import com.yy.pushsvc.services.outline.FetchOutlineMsgLocalService
import com.yy.pushsvc.services.outline.FetchOutlineMsgService
import com.yy.pushsvc.util.AppRuntimeUtil
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeInfo
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * The push SDK as the app starts it (PushService.initPush, as VFlyApplication calls
 * it) registers the device with the push server and gets its token; a message handed to the SDK's
 * own entry (YYPushMsgDispacher.dispatch, as the SDK's push receiver does) shows its notification,
 * whose tap opens the main screen, which opens the page the message names; messages kept for the token while the app was away
 * come in through the SDK's offline-message pull.
 */
@RunWith(RobolectricTestRunner::class)
class PushDeliveryTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(PushDeliveryTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    private val app: Application get() = RuntimeEnvironment.getApplication()

    private fun waitFor(seconds: Int, cond: () -> Boolean): Boolean {
        repeat(seconds * 10) {
            ShadowLooper.idleMainLooper()
            if (cond()) return true
            Thread.sleep(100)
        }
        return false
    }

    /** The app's push set-up, then the token the push server gave this device. */
    private fun registeredToken(): String {
        RuntimeInfo.setAppContext(app)
        RuntimeContext.init(app)
        val hdid = DeviceProxy.getHdid(app)
        // A registration started earlier in this process (another test's app start) may still be
        // retrying a server that is gone (up to ~25 s); a new start registers once it is over.
        var registered = false
        repeat(10) {
            if (!registered) {
                Axis.getService(PushService::class.java)!!.initPush(app, PushConfigProvider())
                registered = waitFor(6) { server!!.pushToken(hdid) != null && TokenStore.getInstance().tokenID == server!!.pushToken(hdid) }
            }
        }
        assertTrue("registered", registered)
        return server!!.pushToken(hdid)!!
    }

    private fun notifications() =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    private fun payload(title: String, action: String) =
        """{"title":"$title","desc":"From the test","action":"$action","pushId":"77"}"""

    @Test
    fun aRegisteredDeviceShowsAPushAndItsTapOpensTheNamedScreen() {
        val token = registeredToken()
        assertEquals(token, TokenStore.getInstance().tokenID)

        val before = notifications().size
        val action = "https://api.example/?action=web/interweb&url=https%3A%2F%2Fhelp.example%2Fa&title=Help"
        YYPushMsgDispacher.getInstance().dispatch(app, Intent()
            .putExtra("payload", payload("New templates", action).toByteArray())
            .putExtra("ChannelType", "yypush")
            .putExtra("MsgID", 31L)
            .putExtra("PushID", 77L))
        assertTrue(waitFor(5) { notifications().size > before })
        val shown = notifications().last()
        assertEquals("New templates", shown.extras.getString("android.title"))

        // The tap: the notification's own intent, as the system sends it.
        val tap = shadowOf(shown.contentIntent).savedIntent
        Robolectric.buildActivity(DefaultNotificationClickActivity::class.java, tap).setup()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component?.className)
        assertTrue(opened.getStringExtra("action")!!.startsWith(action))
        val main = Robolectric.buildActivity(MainActivity::class.java, opened).setup().get()
        var page: Intent? = null
        assertTrue(waitFor(15) {
            page = generateSequence { shadowOf(main).nextStartedActivity ?: shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == CommonWebViewActivity::class.java.name }
            page != null
        })
        assertEquals("https://help.example/a", page!!.getStringExtra("url"))
    }

    @Test
    fun offlineMessagesArePulledForTheDevicesToken() {
        val token = registeredToken()
        server!!.queuePushMessage(token, payload("While you were away", "https://api.example/?action=main/main"))
        val before = notifications().size

        // The SDK's two services as the local one binds the pulling one (FetchOutlineMsgLocalService.conn).
        val local = Robolectric.buildService(FetchOutlineMsgLocalService::class.java).create().get()
        val pullIntent = Intent(app, FetchOutlineMsgService::class.java).putExtra("isEnable", true)
        val pulling = Robolectric.buildService(FetchOutlineMsgService::class.java, pullIntent).create().get()
        val binder = pulling.onBind(pullIntent)
        local.conn.onServiceConnected(null, binder)

        // The first pull comes five minutes after the start, on the pulling service's own thread.
        assertTrue(waitFor(5) { pulling.isStart })
        shadowOf(pulling.handlerThread.looper).idleFor(FetchOutlineMsgService.FIRST_EXEC_DELAY_TIME, TimeUnit.MILLISECONDS)
        assertTrue(waitFor(10) { notifications().size > before })
        assertEquals("While you were away", notifications().last().extras.getString("android.title"))
    }

    @Test
    fun thePullingServiceIsToldTheAppAndTheSignedInAccount() {
        RuntimeInfo.setAppContext(app)
        val options = AppInfo.instance().optConfig
        val account = TokenStore.getInstance().bindAccount
        TokenStore.getInstance().setBindAccount(4242L)
        AppInfo.instance().setOptConfig(OptionConfig.Builder().setOptEnableOutline(true).build())
        try {
            // The local service, running, binds the pulling one; the bind goes to the pulling service below.
            val bound = AtomicReference<Intent>()
            val local = object : FetchOutlineMsgLocalService() {
                override fun bindService(service: Intent, conn: ServiceConnection, flags: Int): Boolean {
                    bound.set(service)
                    return true
                }
            }
            shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setServices(listOf(
                ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, FetchOutlineMsgLocalService::class.java) }))
            ServiceController.of(local, Intent(app, FetchOutlineMsgLocalService::class.java)).create().startCommand(0, 1)
            assertTrue(waitFor(5) { bound.get() != null })

            val pulling = Robolectric.buildService(FetchOutlineMsgService::class.java, bound.get()).create().get()
            pulling.onBind(bound.get())
            assertEquals(4242L, pulling.account)
            assertEquals(AppRuntimeUtil.getAppKey(app), pulling.appid)
        } finally {
            AppInfo.instance().setOptConfig(options)
            TokenStore.getInstance().setBindAccount(account)
        }
    }
}
