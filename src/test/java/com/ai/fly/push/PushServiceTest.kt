package com.ai.fly.push

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import app.common.util.PrefsUtil
import app.push.manager.PushDelegate
import app.push3.PushServiceImpl
import app.reserved.PushConfigProvider
import com.dralavo.commonutil.system.RuntimeContext
import com.melvirex.vfly.PushService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeInfo

/**
 * The push service as VFlyApplication starts it: Axis builds it through its binder, initPush hands the
 * app's push config to the push module and creates the notification channels, and the saved token is
 * read back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushServiceTest {

    @Test
    fun axisBuildsThePushServiceAndInitCreatesChannels() {
        val app = RuntimeEnvironment.getApplication()
        RuntimeInfo.setAppContext(app)
        RuntimeContext.init(app)
        val service = Axis.getService(PushService::class.java)
        assertTrue(service is PushServiceImpl)

        service!!.initPush(app, PushConfigProvider())
        assertEquals(app, PushDelegate.getContext())
        assertNotNull(PushDelegate.getActionConfig())

        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val ids = nm.notificationChannels.map { it.id }
        assertTrue(ids.containsAll(listOf("push_message", "push_message_high", "push_message_max")))

        assertEquals("", service.getToken())
        PrefsUtil.putString("pushToken", "tok-9")
        assertEquals("tok-9", service.getToken())
    }

    @Test
    fun onlyTaggedActionsCountAsPushActions() {
        val service = PushServiceImpl()
        assertTrue(service.actionHasPushTag("vfly://main?tab=1&action_tag=push"))
        assertFalse(service.actionHasPushTag("vfly://main?tab=1"))
        // An intent without push extras is not a push notification.
        assertFalse(service.parseYYPushNotification(Intent()))
    }
}
