/*
 * Runs the app's main screen and editor against a StubServer started once for the class, then
 * toggles the server's failing mode to walk one template through a failed and then a successful
 * resource download. idle() is the loop every wait uses: it drains the main looper, checks a
 * condition and sleeps between rounds, giving background network work real time to finish. The
 * order of steps matters: the feed and the editor load while the server is healthy, failing is
 * switched on just before the first "Make a video" click, and it is off again before the second.
 */
package app.download

import android.content.Intent
import android.view.View
import app.material.home.MaterialHomeFragment
import com.ai.fly.R
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.biz.material.edit.MaterialEditActivity
import com.ai.fly.biz.material.view.MaterialSubmitLayout
import com.ai.fly.material.edit.MaterialEditService
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The template's resource download from the editor. When the server fails, the download is
 * retried and then given up with "Download failed" and no input slots (the failure goes to the app's
 * analytics, Firebase and AppsFlyer); the next "Make a video" downloads it again and the slots
 * come up.
 */
@RunWith(RobolectricTestRunner::class)
class TemplateDownloadRetryTest {

    companion object {
        private lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The catalogue from the test resources is what the server serves; its home feed
            // supplies the template clicked below.
            val file = File(TemplateDownloadRetryTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
        }
    }

    /**
     * Up to times rounds of about 100 ms each, returning as soon as until() holds; on timeout it
     * returns quietly, so every wait is followed by its own assertion. With times 150 it waits at
     * most about 15 seconds.
     */
    private fun idle(times: Int, until: () -> Boolean = { false }) {
        for (i in 0 until times) {
            ShadowLooper.idleMainLooper()
            if (until()) return
            Thread.sleep(100)
        }
    }

    @Test
    fun aFailedDownloadIsGivenUpAndTheNextTryBringsTheSlots() {
        // Axis drops its kept instances of these two services, so this test gets newly built ones.
        Axis.destroyService(CommonService::class.java)
        Axis.destroyService(MaterialEditService::class.java)
        val app = RuntimeEnvironment.getApplication()
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        var home: MaterialHomeFragment? = null
        // Waits up to about 6 seconds for the home tab's fragment to appear and its adapter to
        // hold at least one template.
        idle(60) {
            home = main.supportFragmentManager.findFragmentByTag("tab_home") as? MaterialHomeFragment
            (home?.materialAdapter?.data?.size ?: 0) > 0
        }
        val adapter = home!!.materialAdapter
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Position 0, the first template in the feed; the click starts the editor, whose intent is
        // taken from the main activity's started activities.
        adapter.onItemClickListener.onItemClick(adapter, home!!.contentRecyclerView, 0)
        val editor = Robolectric.buildActivity(MaterialEditActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle(50) { editor.findViewById<View>(R.id.submit_btn) != null }
        val submit = editor.findViewById<MaterialSubmitLayout>(R.id.submit_btn).mSubmitLayout

        // Failing is switched on only now, after the feed and the editor have loaded, so only the
        // resource download meets the errors.
        server.setFailing(true)
        submit.performClick()
        val failed = editor.getString(R.string.str_app_download_fail)
        idle(150) { ShadowToast.getTextOfLatestToast() == failed }
        assertEquals(failed, ShadowToast.getTextOfLatestToast())
        // value_et, a view of the input slots, is absent after the failed download.
        assertNull(editor.findViewById<View>(R.id.value_et))
        assertTrue(FirebaseAnalytics.getInstance(app).loggedEvents.contains("MaterialLocalVideoLoadingResourceFail"))
        assertTrue(AppsFlyerLib.getInstance().trackedEvents.contains("MaterialLocalVideoLoadingResourceFail"))

        server.setFailing(false)
        // Runs a second of queued main-looper work with the server healthy again before the second
        // click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        submit.performClick()
        // The same submit button starts a new download; the slot view showing up is the sign that
        // this download succeeded.
        idle(100) { editor.findViewById<View>(R.id.value_et) != null }
        assertNotNull(editor.findViewById<View>(R.id.value_et))
    }
}
