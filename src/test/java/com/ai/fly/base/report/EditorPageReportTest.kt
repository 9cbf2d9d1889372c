/*
 * Runs the main screen against a local StubServer loaded from a catalogue file and checks two
 * reports it receives. The first is the feed's template-show log after a scroll, and the second is
 * the editor's page-show event for the clicked template. The server starts once per class.
 * CommonService and ReportService are destroyed first, so Axis builds them again pointing at this
 * server. Waits alternate between idling the main looper and real sleeps, because network answers
 * arrive on other threads.
 */
package com.ai.fly.base.report

import android.content.Intent
import app.material.home.MaterialHomeFragment
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.service.ReportService
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.biz.material.edit.MaterialEditActivity
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Telemetry from the app's own screens. The home feed reports the templates it shows
 * (PhpStatisticsService → index/commonLog), and a template opened from it reports the editor's page
 * show (ReportHelper → ReportService) to the app's server with the template's id.
 */
@RunWith(RobolectricTestRunner::class)
class EditorPageReportTest {

    companion object {
        private lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(EditorPageReportTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
        }
    }

    /**
     * Idles the main looper for up to times rounds, sleeping 100 ms between them, and returns
     * early once until holds. It never fails on its own, so the asserts after it decide; idle(60)
     * waits about 6 s at most.
     */
    private fun idle(times: Int, until: () -> Boolean) {
        for (i in 0 until times) {
            ShadowLooper.idleMainLooper()
            if (until()) return
            Thread.sleep(100)
        }
    }

    @Test
    fun anOpenedTemplateReportsItsEditorPage() {
        Axis.destroyService(CommonService::class.java)
        Axis.destroyService(ReportService::class.java)
        val app = RuntimeEnvironment.getApplication()
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        var home: MaterialHomeFragment? = null
        // The home fragment is looked up again each round because it may only be added later; the
        // loop stops once its adapter holds templates.
        idle(60) {
            home = main.supportFragmentManager.findFragmentByTag("tab_home") as? MaterialHomeFragment
            (home?.materialAdapter?.data?.size ?: 0) > 0
        }
        val adapter = home!!.materialAdapter
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The user scrolls the feed down: the templates that came fully into view are reported.
        home!!.contentRecyclerView.scrollBy(0, home!!.contentRecyclerView.height / 2)
        // Polls for up to 150 rounds of 100 ms looper time plus 100 ms of real sleep, about 15 s
        // of each, until the show report is logged.
        for (i in 0 until 150) {
            if (server.loggedEvents.contains("MaterialShowReport")) break
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(100)
        }
        assertTrue(server.loggedEvents.toString(), server.loggedEvents.contains("MaterialShowReport"))
        // Clicks position 1, whose biId the editor's report must carry.
        adapter.onItemClickListener.onItemClick(adapter, home!!.contentRecyclerView, 1)
        val biId = adapter.data[1].biId
        // The click only queued an intent; building the editor from it is what runs its page show.
        Robolectric.buildActivity(MaterialEditActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        idle(100) { server.reportedEvents().any { it.sType == "MaterialEditPageShow" } }
        // last takes the newest matching event in case more than one was reported.
        val event = server.reportedEvents().last { it.sType == "MaterialEditPageShow" }
        assertTrue(event.sContent, event.sContent.contains("\"bi_id\":\"$biId\""))
    }
}
