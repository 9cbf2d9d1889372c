package com.ai.fly.base.service

import app.base.ui.data.LogDbHelper
import com.ai.fly.base.report.ReportHelper
import com.ai.fly.base.report.ReportType
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File

/**
 * The app's statistics reports (ReportHelper → ReportService, built by Axis) reach the app's server —
 * the localhost stand-in — as WUP calls; a failed answer keeps the event in the app's log store.
 */
@RunWith(RobolectricTestRunner::class)
class ReportServiceTest {

    companion object {
        private lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(ReportServiceTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
        }
    }

    @Before
    fun rebuildServices() {
        server.setFailing(false)
        Axis.destroyService(CommonService::class.java)
        Axis.destroyService(ReportService::class.java)
    }

    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(50)
        assertTrue(check())
    }

    @Test
    fun anEventReportReachesTheServerWithTheAppsCallerId() {
        ReportHelper.buildAndReport(ReportType.MaterialEditPageShow, mapOf("bi_id" to "42"))
        waitFor { server.reportedEvents().any { it.sType == "MaterialEditPageShow" } }
        val event = server.reportedEvents().last { it.sType == "MaterialEditPageShow" }
        assertTrue(event.sContent.contains("\"bi_id\":\"42\""))
        assertEquals(12, event.tId.iAppId) // from ReportServiceImpl.UserIdProvider (@ProviderClass)
    }

    @Test
    fun aFailedAnswerKeepsTheEventForALaterFlush() {
        server.setFailing(true)
        ReportHelper.buildAndReport(ReportType.MaterialMakeFailed, mapOf("reason" to "disk full"))
        // The store ReportHelper opened (it is kept across the app objects of earlier tests).
        val store = ReportHelper::class.java.getDeclaredField("eventCache").apply { isAccessible = true }
            .get(ReportHelper) as LogDbHelper
        waitFor { store.queryAll().any { it.text == "MaterialMakeFailed" && it.data!!.contains("disk full") } }
    }

    @Test
    fun browseReportsCountKnownMomentsAndAnEmptyBatchSendsNothing() {
        val service = Axis.getService(ReportService::class.java)!!
        // An empty batch answers -1 at once, without a request (other start-up calls may reach the server meanwhile).
        assertEquals(-1, service.reportVideoBrowse(emptyList()).blockingFirst())
        assertEquals(1, service.reportVideoBrowse(listOf(5001L, 999_999L)).blockingFirst())
        assertEquals(1, server.videoReportCount("reportVideoBrowse", 5001L))
    }
}
