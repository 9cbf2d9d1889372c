package com.ai.fly.settings

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import app.cleanup.SettingFragment
import app.settings.local.LocalSettingFragment
import com.ai.fly.base.service.CommonService
import com.ai.fly.settings.local.LocalSettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import tv.athena.core.axis.Axis

/**
 * J96/J97: the debug panel opens from settings only after 20 taps on the logo and the passphrase;
 * from it the local country page saves the country the developer types through CommonService.
 */
@RunWith(RobolectricTestRunner::class)
class DebugCountryJourneyTest {

    private fun settings(): Pair<SettingActivity, SettingFragment> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Axis.getService(SettingService::class.java)!!.gotoSetting(host)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        return settings to settings.supportFragmentManager.fragments.filterIsInstance<SettingFragment>().first()
    }

    private fun enterPassphrase(fragment: SettingFragment, passphrase: String) {
        val logo = fragment.view!!.findViewById<View>(R.id.mLogoIv)
        repeat(20) { logo.performClick() }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        findEdit(dialog.window!!.decorView)!!.setText(passphrase)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun findEdit(view: View): EditText? = when (view) {
        is EditText -> view
        is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findEdit(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun aWrongPassphraseKeepsTheDebugRowHidden() {
        val (_, fragment) = settings()
        enterPassphrase(fragment, "let me in")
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
        countryPage.view!!.findViewById<EditText>(R.id.customEt).setText(" ID ")
        countryPage.view!!.findViewById<View>(R.id.customBtn).performClick()
        var country: String? = null
        for (i in 0 until 50) {
            ShadowLooper.idleMainLooper()
            country = Axis.getService(CommonService::class.java)!!.getDebugCountry()
            if (country == "ID") break
            Thread.sleep(50)
        }
        assertEquals("ID", country)
    }
}
