/*
 * Walks from settings to the hidden debug panel and exercises three of its rows: local country,
 * auto-test and server switch. settings starts SettingActivity from a bare host. enterPassphrase
 * taps the logo 20 times and answers the dialog. debugPanel chains both with a click on the
 * revealed row. Each screen these helpers build is recorded in opened, so the auto-test test can
 * wrap their windows. Robolectric never launches started activities, so every step builds the next
 * screen from the intent the previous one queued.
 */
package com.ai.fly.settings

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.CheckBox
import android.widget.EditText
import app.cleanup.SettingFragment
import app.settings.local.LocalSettingFragment
import com.ai.fly.base.service.CommonService
import com.ai.fly.settings.local.LocalSettingActivity
import app.feedback.autotest.AutoTestManager
import com.ai.fly.biz.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import tv.athena.core.axis.Axis

/**
 * The debug panel opens from settings only after 20 taps on the logo and the passphrase;
 * from it the local country page saves the country the developer types through CommonService, and
 * the auto-test of a snapshot build runs the app and touches its screen until switched off.
 */
@RunWith(RobolectricTestRunner::class)
class DebugCountryJourneyTest {

    /** The screens this test opened, in order. */
    private val opened = ArrayList<Activity>()

    /**
     * Returns the settings screen and its SettingFragment; the idle lets the fragment attach
     * before the lookup, and first() throws if none is there.
     */
    private fun settings(): Pair<SettingActivity, SettingFragment> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        opened.add(host)
        Axis.getService(SettingService::class.java)!!.gotoSetting(host)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        opened.add(settings)
        ShadowLooper.idleMainLooper()
        return settings to settings.supportFragmentManager.fragments.filterIsInstance<SettingFragment>().first()
    }

    private fun enterPassphrase(fragment: SettingFragment, passphrase: String) {
        val logo = fragment.view!!.findViewById<View>(R.id.mLogoIv)
        // Twenty clicks raise the passphrase dialog; the cast below fails if the latest dialog is
        // not an AppCompat AlertDialog.
        repeat(20) { logo.performClick() }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The test reaches the dialog's field by searching the window's view tree with findEdit.
        findEdit(dialog.window!!.decorView)!!.setText(passphrase)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Depth-first search that returns the first EditText, visiting children in index order; null
     * when the tree has none.
     */
    private fun findEdit(view: View): EditText? = when (view) {
        is EditText -> view
        is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findEdit(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    private fun debugPanel(): DebugActivity {
        val (settings, fragment) = settings()
        enterPassphrase(fragment, "<debug-passphrase>")
        // The row is visible only after a correct passphrase, so debugPanel relies on
        // enterPassphrase having succeeded.
        fragment.view!!.findViewById<View>(R.id.mDebugLayout).performClick()
        return Robolectric.buildActivity(DebugActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
            .also { opened.add(it) }
    }

    @Test
    fun aWrongPassphraseKeepsTheDebugRowHidden() {
        val (_, fragment) = settings()
        enterPassphrase(fragment, "let me in")
        // A wrong answer must leave the row GONE, not merely INVISIBLE.
        assertEquals(View.GONE, fragment.view!!.findViewById<View>(R.id.mDebugLayout).visibility)
    }

    @Test
    fun thePassphraseOpensTheDebugPanelWhereTheLocalCountryIsSet() {
        val (settings, fragment) = settings()
        enterPassphrase(fragment, "<debug-passphrase>")
        val row = fragment.view!!.findViewById<View>(R.id.mDebugLayout)
        assertEquals(View.VISIBLE, row.visibility)
        row.performClick()
        val debug = Robolectric.buildActivity(DebugActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        debug.findViewById<View>(R.id.mDebugCountryLayout).performClick()
        val local = Robolectric.buildActivity(LocalSettingActivity::class.java, shadowOf(debug).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        val countryPage = local.supportFragmentManager.fragments.filterIsInstance<LocalSettingFragment>()
            .first { it.requireArguments().getInt("type") == 0 }
        // The padding around ID checks that the saved value is trimmed, since the loop waits for
        // exactly ID.
        countryPage.view!!.findViewById<EditText>(R.id.customEt).setText(" ID ")
        countryPage.view!!.findViewById<View>(R.id.customBtn).performClick()
        var country: String? = null
        // The country is saved asynchronously, so this polls up to 50 times, 50 ms apart, until
        // CommonService reports it.
        for (i in 0 until 50) {
            ShadowLooper.idleMainLooper()
            country = Axis.getService(CommonService::class.java)!!.getDebugCountry()
            if (country == "ID") break
            Thread.sleep(50)
        }
        assertEquals("ID", country)
    }

    @Test
    fun theAutoTestOfASnapshotBuildOpensTheAppAndTouchesTheScreenUntilSwitchedOff() {
        val app = RuntimeEnvironment.getApplication()
        // The version name must end in SNAPSHOT for the auto-test to run, and it is set before the
        // panel opens.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0.0-SNAPSHOT"
        val debug = debugPanel()
        // The synthetic touches go to the screen the auto-test finds in front (under the host every open
        // screen counts as in front); they are counted at the screens' windows, not passed on to buttons.
        val touches = ArrayList<Int>()
        // Each recorded window's callback becomes a proxy. The proxy records the action of every
        // dispatchTouchEvent, consumes it and forwards all other calls to the old callback. It
        // forwards an empty array when args is null for methods without arguments.
        for (screen in opened) {
            val callback = screen.window.callback
            screen.window.callback = Proxy.newProxyInstance(Window.Callback::class.java.classLoader, arrayOf(Window.Callback::class.java)) { _, method, args ->
                if (method.name == "dispatchTouchEvent") {
                    touches.add((args[0] as MotionEvent).actionMasked); true
                } else method.invoke(callback, *(args ?: emptyArray()))
            } as Window.Callback
        }

        debug.findViewById<CheckBox>(R.id.autoTestCb).isChecked = true
        assertTrue(AutoTestManager.getInstance().isStarted)
        assertEquals("20秒后开始自动化测试", ShadowToast.getTextOfLatestToast())
        // Nineteen seconds of clock time must start no activity; the next second reaches the
        // 20-second mark.
        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS)
        assertNull("nothing runs in the first 20 seconds", shadowOf(debug).peekNextStartedActivity())
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        // Up to 150 rounds of 250 ms clock time and 100 ms real time, until a page has been
        // started and an ACTION_UP has been recorded.
        for (i in 0 until 150) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS)
            if (shadowOf(debug).peekNextStartedActivity() != null && MotionEvent.ACTION_UP in touches) break
            Thread.sleep(100)
        }
        // peek leaves the intent queued, and this local hides the opened field for the rest of the
        // test.
        val opened = shadowOf(debug).peekNextStartedActivity()
        assertNotNull("the auto-test opens a page of the app", opened)
        assertTrue(opened!!.component!!.className, opened.component!!.className == MainActivity::class.java.name ||
            opened.component!!.className.contains("Record"))
        // A synthetic tap begins with ACTION_DOWN, so the first recorded action must be DOWN.
        assertEquals(MotionEvent.ACTION_DOWN, touches.first())
        assertTrue(MotionEvent.ACTION_UP in touches)

        debug.findViewById<CheckBox>(R.id.autoTestCb).isChecked = false
        assertFalse(AutoTestManager.getInstance().isStarted)
        // One second lets touches already posted land before counting; the next five seconds must
        // add none.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val count = touches.size
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertEquals("no touches once switched off", count, touches.size)
    }

    /** The environment switch stores the choice for the next start and says so; the label shows the servers in use. */
    @Test
    fun theEnvironmentSwitchIsKeptForTheNextStart() {
        val debug = debugPanel()
        // Reading the stored flag first lets the test pass whichever value earlier runs left.
        val before = com.yy.mobile.util.pref.CommonPref.instance().getBoolean(app.basic.util.EnvUtil.KEY_TEST_SERVER, false)
        debug.findViewById<View>(R.id.mTestSwitcherLayout).performClick()
        assertEquals(!before, com.yy.mobile.util.pref.CommonPref.instance().getBoolean(app.basic.util.EnvUtil.KEY_TEST_SERVER, false))
        assertEquals("重启应用后才生效", ShadowToast.getTextOfLatestToast())
        // The label follows EnvUtil.isTestEnv, the servers in use now, not the flag just toggled.
        assertEquals(if (app.basic.util.EnvUtil.isTestEnv()) "测试环境" else "正式环境",
            debug.findViewById<android.widget.TextView>(R.id.mTestSwitcherTv).text.toString())
    }
}
