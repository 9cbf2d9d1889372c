/*
 * Drives a lock-screen push through the app under Robolectric, and checks the report the shown
 * screen makes. The first test starts the main screen and hands a JSON payload to the push
 * dispatcher. It polls preferences until the message is stored, then broadcasts a screen-off and
 * polls the app's started-activity queue for the lock-screen activity, whose extra and rendered
 * card it checks. The second test wraps the push environment so the show report lands in a list,
 * then puts the original provider back.
 */
package com.midaza.push

import android.content.Intent
import app.common.util.PrefsUtil
import app.push.manager.PushDelegate
import app.reserved.PushConfigProvider
import com.ai.fly.biz.main.MainActivity
import com.melvirex.vfly.bean.PicTextPushMsg
import com.melvirex.vfly.bean.ScreenPushMsg
import com.midaza.push.lockscreen.ScreenPushActivity
import com.yy.pushsvc.bridge.YYPushMsgDispacher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import push.config.PushConfig
import push.config.PushStatsReporter

/**
 * A lock-screen push that arrives while the screen is on is kept, and shown over the lock screen
 * when the screen goes off while the main screen is up (MainActivity's SCREEN_OFF receiver): its card
 * opens over the lock screen, and it reports its own message as shown.
 */
@RunWith(RobolectricTestRunner::class)
class LockScreenPushTest {

    /**
     * A getter, so each use reads the application Robolectric set up for the running test rather
     * than one captured when the class was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun aKeptLockScreenPushShowsWhenTheScreenGoesOff() {
        // setup() takes the activity through create, start and resume, so anything it registers in
        // those steps is in place before the dispatch and the broadcast below.
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        // The nested screenPush uses the picText style, and its title is the text every later
        // assertion matches, so changing it means changing them too.
        val payload = """{"pushId":5,"screenPush":{"showType":1,"styleType":"picText",
            "picTextPushMsg":{"title":"Tonight's pick","subTitle":"A new template"}}}"""
        // The payload goes in as raw bytes, with the channel and message id beside it; the MsgID
        // of 12 is what the shown message's msgId must equal later.
        YYPushMsgDispacher.getInstance().dispatch(app, Intent()
            .putExtra("payload", payload.toByteArray())
            .putExtra("ChannelType", "yypush")
            .putExtra("MsgID", 12L))
        // The message is kept (in the app's preferences, on the IO dispatcher) while the screen is on.
        repeat(150) {
            // Up to 150 rounds with 100 ms sleeps, about 15 s; once the stored string is
            // non-empty, the remaining rounds do nothing. Each active round drains the main looper
            // so posted work runs.
            if (PrefsUtil.getString("scr_push_msg", "").isNullOrEmpty()) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(100)
            }
        }
        // If the wait timed out, the stored string lacks the title and this fails.
        assertTrue("kept", PrefsUtil.getString("scr_push_msg", "")!!.contains("Tonight"))

        // The broadcast is handled as the main looper is drained in the loop below.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        var shown: Intent? = null
        repeat(150) {
            if (shown == null) {
                ShadowLooper.idleMainLooper()
                // Drains the app's queue of started activities and keeps the first lock-screen
                // one. Other activities taken in the same round are dropped, and once shown is
                // set, later rounds do nothing.
                shown = generateSequence { shadowOf(app).nextStartedActivity }
                    .firstOrNull { it.component?.className == ScreenPushActivity::class.java.name }
                Thread.sleep(100)
            }
        }
        assertNotNull("lock-screen push shown", shown)
        // The message travels as a Serializable extra, so this cast throws if the activity was
        // started with anything else under that key.
        val msg = shown!!.getSerializableExtra(ScreenPushActivity.EXT_PUSH_MSG) as ScreenPushMsg
        assertEquals(12L, msg.msgId)
        assertEquals("Tonight's pick", msg.picTextPushMsg?.title)
        // It opens over the lock screen: the card shows the push's title.
        val screen = Robolectric.buildActivity(ScreenPushActivity::class.java, shown).setup().get()
        ShadowLooper.idleMainLooper()
        val found = ArrayList<android.view.View>()
        // Searches the whole window's view tree for views whose text matches the title; an empty
        // list means the title was never rendered.
        screen.window.decorView.findViewsWithText(found, "Tonight's pick", android.view.View.FIND_VIEWS_WITH_TEXT)
        assertTrue("the card shows the title", found.isNotEmpty())
    }

    @Test
    fun theLockScreenPushReportsItsOwnMessageAsShown() {
        // Collects every message passed to the show report, so a repeated report would make the
        // list longer.
        val shown = ArrayList<ScreenPushMsg?>()
        val provider = PushConfigProvider()
        // Kotlin delegation: every config call goes to the real provider except the stats
        // reporter. That reporter is itself a delegating wrapper that overrides only the show
        // report.
        PushDelegate.setEnvironment(object : PushConfig by provider {
            override fun getStatsReporter(): PushStatsReporter =
                object : PushStatsReporter by provider.getStatsReporter() {
                    override fun reportScreenPushShow(msg: ScreenPushMsg?) {
                        shown.add(msg)
                    }
                }
        })
        // The finally restores the plain provider even when an assertion fails, so the capturing
        // wrapper does not stay set for later tests.
        try {
            val msg = ScreenPushMsg(msgId = 12L, pushId = 5L, channelType = "yypush", styleType = "picText",
                picTextPushMsg = PicTextPushMsg("Tonight's pick", "A new template", null, null))
            val intent = Intent(app, ScreenPushActivity::class.java).putExtra(ScreenPushActivity.EXT_PUSH_MSG, msg)
            // setup() alone must produce the report: no clicks or looper draining happen before
            // the assertion.
            Robolectric.buildActivity(ScreenPushActivity::class.java, intent).setup()
            // listOf(msg) requires exactly one report, whose message equals the one put in the
            // intent.
            assertEquals(listOf(msg), shown)
        } finally {
            PushDelegate.setEnvironment(provider)
        }
    }
}
