/*
 * Each test writes its own records with serve(), starts MainActivity and polls until a dialog
 * appears or an answer arrives. The forced-upgrade flags and the ForceUpgradeManager API are
 * static for the whole process. serve() resets them and points the API at the new server, and
 * @After clears them again. The ad-platform pref is set to "pending" so that upgradeAnswered can
 * tell when the upgrade check has answered.
 */
package com.ai.fly.ixrino

import android.app.Dialog
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import app.common.util.PrefsUtil
import app.ixrino.AppShadowRequest
import app.upgrade.ForceUpgradeApi
import com.ai.fly.R
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.biz.widget.VFAlertDialog
import com.ai.fly.utils.froceupgrade.ForceUpgradeServiceImpl
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File

/** The pop-up and the forced upgrade that MainActivity / BaseActivity ask the server for. */
@RunWith(RobolectricTestRunner::class)
class InAppPopUpsTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private var server: StubServer? = null

    /** The upgrade state lives for the whole process: later tests must not meet this one's forced upgrade. */
    @After
    fun stopServer() {
        server?.stop()
        ForceUpgradeServiceImpl.setForceDialog(false)
        ForceUpgradeServiceImpl.setUpgradeRequested(false)
    }

    /** The stand-in server holding just these records; services and upgrade state kept by earlier tests start afresh. */
    private fun serve(records: String): StubServer {
        // The records are wrapped in braces to form one JSON object.
        val file = File(app.cacheDir, "ixrino.json").apply { writeText("{$records}") }
        // Storing the server in the field lets @After stop it.
        val s = StubServer(file).also { it.start(); server = it }
        Axis.destroyService(CommonService::class.java)
        Axis.destroyService(IxriNoServiceInternal::class.java)
        ForceUpgradeServiceImpl.setUpgradeDisabled(false)
        ForceUpgradeServiceImpl.setUpgradeRequested(false)
        ForceUpgradeServiceImpl.setForceDialog(false)
        // ForceUpgradeManager keeps the API it built first for the whole process: point it at this server.
        val delegate = ForceUpgradeServiceImpl.ForceUpgradeManager::class.java.getDeclaredField("upgradeApi\$delegate")
            .apply { isAccessible = true }.get(null) as Lazy<*>
        // If the lazy has not been built yet, its first use builds the API from the freshly
        // created CommonService anyway.
        if (delegate.isInitialized()) {
            delegate.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(delegate,
                Axis.getService(CommonService::class.java)!!.getRetrofit(ServerApiType.PHP).create(ForceUpgradeApi::class.java))
        }
        // Every answer of the upgrade check stores its ad platform (null when the call failed).
        PrefsUtil.putString(R.string.pre_key_ad_platform, "pending")
        return s
    }

    private fun startMain(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()

    /**
     * It runs at most 60 rounds of idling plus a 100 ms sleep, so it gives up after about 6 s.
     */
    private fun waitFor(cond: () -> Boolean): Boolean {
        repeat(60) {
            ShadowLooper.idleMainLooper()
            if (cond()) return true
            Thread.sleep(100)
        }
        return false
    }

    /**
     * Only a dialog still on screen counts, so one that was dismissed gives null.
     */
    private fun shown(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun upgradeAnswered() = PrefsUtil.getString(R.string.pre_key_ad_platform, "") != "pending"

    /**
     * version 1.0.1 is newer than the single version in version_range, "1.0.0".
     */
    private val newerUpgrade = """"upgrade": {"version": "1.0.1", "version_range": ["1.0.0", "1.0.0"], "ad_platform": "admob"}"""

    @Test
    fun aForcedUpgradeForThisVersionShowsAndCannotBeDismissed() {
        serve(newerUpgrade)
        startMain()
        assertTrue("the forced-upgrade dialog shows", waitFor { shown() is VFAlertDialog })
        val dialog = shown()!!
        // Neither cancelable nor closed by back: both checks must hold.
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertTrue("back does not close it", dialog.isShowing)
    }

    @Test
    fun thePopUpForThisVersionShows() {
        // Pop-up 9 allows versions only up to 0.9.0 and pop-up 7 from 1.0.0, so the cover view
        // must come from pop-up 7.
        serve(""""popups": [{"id": 9, "cover": "/media/old.png", "max_version": "0.9.0"},
            {"id": 7, "cover": "/media/pop.png", "url": "vfly://main", "show_times": 1, "min_version": "1.0.0"}]""")
        startMain()
        // The cover view tells the pop-up apart from the upgrade dialog.
        assertTrue("the pop-up shows", waitFor { shown()?.findViewById<android.view.View>(R.id.ixShadowCoverIv) != null })
    }

    /** show_times 1: once shown, the same pop-up stays away for the rest of the day. */
    @Test
    fun aPopUpShowsNoMoreOftenADayThanTheServerAllows() {
        serve(""""popups": [{"id": 8, "cover": "/media/pop.png", "show_times": 1}]""")
        startMain()
        assertTrue(waitFor { shown() != null })
        shown()!!.dismiss()
        // A second MainActivity asks again. Waiting for its popMsgLiveData answer makes sure the
        // missing dialog is checked after the answer, not before it.
        val again = startMain()
        val answer = ViewModelProvider(again).get(AppShadowRequest::class.java).popMsgLiveData
        assertTrue(waitFor { answer.value != null })
        ShadowLooper.idleMainLooper()
        assertNull(shown())
    }

    @Test
    fun noUpgradeDialogWhenTheServerVersionIsNotNewer() {
        // The server's version equals the one in range, so it is not newer.
        serve(""""upgrade": {"version": "1.0.0", "version_range": ["1.0.0", "1.0.0"], "ad_platform": "admob"}""")
        startMain()
        assertTrue(waitFor { upgradeAnswered() })
        ShadowLooper.idleMainLooper()
        assertNull(shown())
    }

    /** A failed check shows nothing and is asked again by the next screen. */
    @Test
    fun aFailedUpgradeCheckShowsNothingAndIsAskedAgain() {
        val s = serve(newerUpgrade)
        // The failure is switched on before the first MainActivity and off before the second, so
        // only the second check succeeds.
        s.setFailing(true)
        startMain()
        assertTrue(waitFor { upgradeAnswered() })
        ShadowLooper.idleMainLooper()
        assertNull(shown())
        s.setFailing(false)
        startMain()
        assertTrue("the next screen asks again and shows it", waitFor { shown() is VFAlertDialog })
    }
}
