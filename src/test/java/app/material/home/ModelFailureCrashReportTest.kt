/*
 * Checks a model download failure through MainActivity. A StubServer is started once for the class
 * from a catalogue resource and is failing before the activity is built. The test builds
 * MainActivity and waits for the home fragment's magic picture view. It then clicks that view and
 * waits for a dialog whose message is the model-load-failure string. Finally it checks that
 * Crashlytics recorded more exceptions than it had before the click. waitFor polls the main
 * looper, because the download and the dialog both arrive asynchronously.
 */
package app.material.home

import android.Manifest
import android.content.Intent
import android.widget.TextView
import com.ai.fly.R
import com.ai.fly.biz.main.MainActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.io.File

/**
 * Crash reports: when the home tab's "magic picture" entry cannot download its models (the
 * app's server fails), the failure is recorded in Crashlytics and the user is offered a retry.
 */
@RunWith(RobolectricTestRunner::class)
class ModelFailureCrashReportTest {

    companion object {
        private lateinit var server: StubServer

        /** A failing server from the app's start: no model is downloaded. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Loaded from the test classpath; the double bang fails the class setup if the
            // resource is missing.
            val file = File(ModelFailureCrashReportTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
            // Set before any activity exists, so even the app's first requests fail.
            server.setFailing(true)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
        }
    }

    /**
     * Polls up to 150 times: each round runs pending main-looper tasks, tests the condition, then
     * sleeps 100 ms. That gives background threads about 15 seconds in total. It returns false on
     * timeout, so the assertion message names the step that did not happen.
     */
    private fun waitFor(until: () -> Boolean): Boolean {
        repeat(150) {
            ShadowLooper.idleMainLooper()
            if (until()) return true
            Thread.sleep(100)
        }
        return false
    }

    @Test
    fun aFailedModelDownloadIsRecordedAndOffersARetry() {
        val app = RuntimeEnvironment.getApplication()
        // Both storage permissions are granted before the activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // setup() takes the activity through create, start and resume.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        var home: MaterialHomeFragment? = null
        assertTrue("home tab", waitFor {
            // The safe cast yields null until the "tab_home" fragment exists, so the condition
            // keeps polling.
            home = main.supportFragmentManager.findFragmentByTag("tab_home") as? MaterialHomeFragment
            home?.magicPictureView != null
        })
        // Counted before the click, so exceptions recorded while the app started do not count
        // toward the check.
        val before = FirebaseCrashlytics.getInstance().recordedExceptions.size

        home!!.magicPictureView.performClick()
        val failed = app.getString(R.string.str_venus_model_load_fail)
        assertTrue("retry offered", waitFor {
            // Matches the latest dialog's standard message view exactly against the failure
            // string.
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() == failed
        })
        assertTrue("recorded", FirebaseCrashlytics.getInstance().recordedExceptions.size > before)
    }
}
