/*
 * Drives the settings screen under Robolectric the way a user reaches it. A plain host activity
 * asks SettingService to open settings, and the intent it started is replayed into a real
 * SettingActivity, whose SettingFragment is returned for clicks. The cache test writes a file into
 * the first cache directory AppCacheCleaner lists. It then waits for the size label to leave empty
 * and "0M", confirms the clear dialog, and waits for both the file and the label to reset. The
 * privacy test only inspects the intent the row's click starts.
 */
package com.ai.fly.settings

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.cleanup.AppCacheCleaner
import app.cleanup.SettingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import tv.athena.core.axis.Axis
import java.io.File

/**
 * Settings (opened through SettingService, as the homepage's settings button does): the app's
 * cache is measured and cleared on the user's confirmation; the privacy policy row opens the policy
 * in the app's web screen.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsJourneyTest {

    /**
     * gotoSetting only records a started intent on the host's shadow. Building SettingActivity
     * from nextStartedActivity carries that intent's extras. Idling the main looper lets the
     * fragment commit before the fragment list is read. first() throws if no SettingFragment was
     * added.
     */
    private fun settings(): SettingFragment {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Axis.getService(SettingService::class.java)!!.gotoSetting(host)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        return settings.supportFragmentManager.fragments.filterIsInstance<SettingFragment>().first()
    }

    /**
     * Polls up to 150 times with 100 ms sleeps, about 15 s, running posted main-thread work each
     * round so that results handed to the main looper land. On timeout it returns silently, so
     * callers assert afterwards.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 150) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(100)
        }
    }

    @Test
    fun theCacheIsMeasuredAndClearedOnConfirmation() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Uses the first non-null entry of cacheDirs; the 300 KB file gives the measured size
        // something above zero.
        val cached = File(AppCacheCleaner.cacheDirs.first { it != null }, "old_clip.mp4")
        cached.parentFile!!.mkdirs()
        cached.writeBytes(ByteArray(300 * 1024))

        val fragment = settings()
        val size = fragment.view!!.findViewById<TextView>(R.id.mCacheSizeTv)
        waitFor { size.text.isNotEmpty() && size.text.toString() != "0M" }
        assertNotEquals("0M", size.text.toString())
        assertTrue(size.text.isNotEmpty())

        fragment.view!!.findViewById<View>(R.id.mClearCacheLayout).performClick()
        // The row's click only shows a dialog; clicking its OK button is what starts the clear.
        ShadowDialog.getLatestDialog().findViewById<View>(com.ai.fly.base.R.id.box_alert_dialog_ok_btn).performClick()
        waitFor { !cached.exists() && size.text.toString() == "0M" }
        assertFalse("the cached file is deleted", cached.exists())
        assertEquals("0M", size.text.toString())
        assertEquals(app.getString(R.string.setting_cache_cleaned_tips), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun thePrivacyRowOpensThePolicyInTheAppsWebScreen() {
        val fragment = settings()
        fragment.view!!.findViewById<View>(R.id.mUserAgreementPrivacyLayout).performClick()
        val started = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals("com.dralavo.webview.CommonWebViewActivity", started.component?.className)
        assertEquals(fragment.getString(R.string.privacy_url), started.getStringExtra("url"))
        assertEquals(fragment.getString(R.string.privacy_policy), started.getStringExtra("title"))
    }
}
