package com.ai.fly.video

import app.arch.result.FetchResult2
import app.video.feed.MomentPage
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import com.ai.fly.base.service.CommonService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File

/**
 * The status-video tab's data: the app's VideoService (built by Axis as the app starts) asks the
 * app's server — the localhost stand-in — for the home list page by page and by category.
 */
@RunWith(RobolectricTestRunner::class)
class StatusVideoFeedTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(StatusVideoFeedTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    /** Services built by earlier tests may point at another server: they are built again here. */
    @Before
    fun rebuildServices() {
        Axis.destroyService(CommonService::class.java)
        Axis.destroyService(VideoService::class.java)
    }

    @Test
    fun homeListComesPageByPageFromTheServer() {
        val service = Axis.getService(VideoService::class.java) as VideoServiceImpl
        val first: FetchResult2<MomentPage> = service.getHomeMomentList(0, false).blockingLast()
        assertNotNull(first.data)
        assertEquals(6, first.data!!.moments.count { it.iWrapType == 0 })
        assertEquals(5001L, first.data!!.moments[0].lMomId)
        val second = service.getHomeMomentList(first.data!!.nextId, false).blockingLast().data!!
        assertEquals(5007L, second.moments[0].lMomId)
        assertTrue(server!!.requestCount >= 2)
    }

    @Test
    fun categoryListHoldsThatCategoryOnly() {
        val service = Axis.getService(VideoService::class.java) as VideoServiceImpl
        val page = service.getMomentListByCate(0, 3, false).blockingLast().data!!
        assertEquals(-1L, page.nextId)
        assertEquals(listOf(5003L, 5006L, 5009L, 5012L), page.moments.map { it.lMomId })
    }
}
