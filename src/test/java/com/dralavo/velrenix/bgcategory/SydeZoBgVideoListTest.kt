/*
 * Drives SydeZoViewModel against a StubServer loaded from the test catalogue. It fetches the
 * "festival" category at two videos per page, then downloads the first video and checks the saved
 * file's header. Results arrive through LiveData values, so each step clears or polls a value
 * while idling the main looper between short sleeps.
 */
package com.dralavo.velrenix.bgcategory

import app.bgcategory.bean.VideoListResponse
import com.ai.fly.base.service.CommonService
import com.dralavo.velrenix.download.ComponentDownloadService
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File

/**
 * Background-video browser, its data (SydeZoViewModel, the browser's view model): a category's
 * background videos come from the server page by page; the picked one downloads as a real MP4 to its
 * component path.
 */
@RunWith(RobolectricTestRunner::class)
class SydeZoBgVideoListTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(SydeZoBgVideoListTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    /**
     * Drops the CommonService instance so that the next lookup through Axis builds a new one for
     * this test.
     */
    @Before
    fun rebuildServices() {
        Axis.destroyService(CommonService::class.java)
    }

    /**
     * Clears bgVideos first so a value left by the previous page is not taken as this page's
     * answer. It then polls up to 100 times, 30 ms apart (about 3 s), and returns null if nothing
     * arrived.
     */
    private fun page(model: SydeZoViewModel, type: String?, page: Int, size: Int): VideoListResponse? {
        model.bgVideos.value = null
        model.loadBgVideos(type, page, size)
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            if (model.bgVideos.value != null) break
            Thread.sleep(30)
        }
        return model.bgVideos.value
    }

    @Test
    fun aCategoryIsListedPageByPageAndItsVideoDownloads() {
        val model = SydeZoViewModel(RuntimeEnvironment.getApplication())
        val first = page(model, "festival", 1, 2)!!
        assertEquals(listOf(501L, 502L), first.data!!.list.map { it.id })
        // Three videos at two per page make 2 pages: page 1 holds 501 and 502, and page 2 only
        // 503.
        assertEquals(3, first.data!!.totalCount)
        assertEquals(2, first.data!!.totalPageCount)
        assertEquals(listOf(503L), page(model, "festival", 2, 2)!!.data!!.list.map { it.id })

        // Points component downloads at a folder under the app's cache directory, which the test
        // can write to.
        Axis.getService(ComponentDownloadService::class.java)!!.defaultSaveRootPath =
            File(RuntimeEnvironment.getApplication().cacheDir, "components").path
        model.startDownload(first.data!!.list[0])
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            val status = model.componentLoadStatus.value?.status
            // Polling stops on status 0 or 2, and the assertion below then requires 0; after 200
            // rounds of 50 ms it stops regardless.
            if (status == 0 || status == 2) break
            Thread.sleep(50)
        }
        assertEquals(0, model.componentLoadStatus.value!!.status)
        val file = File(model.getComponentResPair()!!.second.path)
        assertEquals(501L, model.getComponentResPair()!!.first.id)
        assertTrue(file.length() > 1000)
        // Bytes 4 to 7 of an MP4 file hold the "ftyp" box type, so this check shows the download
        // is an actual MP4 and not a text body.
        assertEquals("ftyp", String(file.readBytes(), 4, 4))
    }
}
