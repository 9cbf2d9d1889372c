/*
 * Runs SydeZoVideoDownloadTask through the ComponentDownloadService from Axis, against a
 * StubServer that serves bytes put into its uploadedFiles map. The server is started once for the
 * whole class from a bundled catalogue. run registers an Events recorder, starts the task and
 * pumps the Robolectric main looper until a success or failure event arrives. It then unregisters
 * the recorder, so each call sees only its own task's events. Each test sets defaultSaveRootPath
 * to a components folder in the app cache before building any task, because the assertions on
 * task.path come straight after construction.
 */
package app.template.download

import com.bi.basesdk.pojo.PreviewVideos
import com.dralavo.velrenix.bean.SydeZoVideo
import com.dralavo.velrenix.download.ComponentDownloadService
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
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
 * Component downloads (ComponentDownloadService through Axis, as the background-video browser and
 * the effect picker use it): a background video is fetched to its component path and marked done; a
 * file already there counts as done without a request; a missing file ends in failure.
 */
@RunWith(RobolectricTestRunner::class)
class ComponentDownloadManagerTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The catalogue is read from the test resources, and the !! makes class setup fail at
            // once if it is not on the classpath.
            val file = File(ComponentDownloadManagerTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    /**
     * Records only start, success and failure, in the order they arrive, and ignores progress. The
     * last entry of the list is therefore the outcome.
     */
    private class Events : DownloadCallback<BaseDownloadTask2<*>> {
        val seen = ArrayList<String>()
        override fun onStart(tag: Any?, data: BaseDownloadTask2<*>?) { seen.add("start") }
        override fun onLoading(tag: Any?, data: BaseDownloadTask2<*>?, progress: Float) {}
        override fun onSuccess(tag: Any?, data: BaseDownloadTask2<*>?) { seen.add("success") }
        override fun onFailure(tag: Any?, data: BaseDownloadTask2<*>?, error: Throwable?) { seen.add("failure") }
    }

    private fun run(service: ComponentDownloadService, task: BaseDownloadTask2<*>): List<String> {
        val events = Events()
        service.register(events)
        service.startTask(task)
        // At most 100 rounds of 50 ms, about five seconds. If no end event arrives, the loop
        // simply stops and the caller's check on last() fails, or throws on an empty list.
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            if (events.seen.contains("success") || events.seen.contains("failure")) break
            Thread.sleep(50)
        }
        // Unregistering keeps this recorder from collecting the events of a later run on the same
        // service.
        service.unRegister(events)
        return events.seen
    }

    private fun video(id: Long, name: String) =
        SydeZoVideo(id, "bg $id", server!!.baseUrl() + "/storage/bg/" + name, null, 1, PreviewVideos())

    @Test
    fun aBackgroundVideoIsFetchedToItsComponentPathOnce() {
        val service = Axis.getService(ComponentDownloadService::class.java)!!
        service.defaultSaveRootPath = File(RuntimeEnvironment.getApplication().cacheDir, "components").path
        // Values 0 to 250 repeating, so a truncated or shifted file would not compare equal.
        val bytes = ByteArray(4096) { (it % 251).toByte() }
        server!!.uploadedFiles["bg/clip5.mp4"] = bytes

        val task = SydeZoVideoDownloadTask(video(5, "clip5.mp4"))
        // For id 5 the saved path keeps the URL's .mp4 extension and contains "bg_5_".
        assertTrue(task.path.endsWith(".mp4") && task.path.contains("bg_5_"))
        assertEquals("success", run(service, task).last())
        assertArrayEquals(bytes, File(task.path).readBytes())
        assertEquals(1f, task.progress)

        val requests = server!!.requestCount
        // A second task for the same video finds the file already at its path. It reports success
        // alone with no start, has status 1, and leaves the server's request count unchanged.
        val again = SydeZoVideoDownloadTask(video(5, "clip5.mp4"))
        assertEquals(listOf("success"), run(service, again))
        assertEquals(1, again.status)
        assertEquals(requests, server!!.requestCount)
    }

    @Test
    fun aVideoUrlWithoutExtensionIsSavedInTheRootFolder() {
        val service = Axis.getService(ComponentDownloadService::class.java)!!
        val root = File(RuntimeEnvironment.getApplication().cacheDir, "components")
        service.defaultSaveRootPath = root.path
        val bytes = ByteArray(2048) { (it % 13).toByte() }
        server!!.uploadedFiles["bg/clip7"] = bytes

        val task = SydeZoVideoDownloadTask(video(7, "clip7"))
        // When the URL has no extension, the parent of the task path is the root folder itself.
        assertEquals(root.path, File(task.path).parent)
        assertEquals("success", run(service, task).last())
        assertArrayEquals(bytes, File(task.path).readBytes())
    }

    @Test
    fun aMissingComponentEndsInFailure() {
        val service = Axis.getService(ComponentDownloadService::class.java)!!
        service.defaultSaveRootPath = File(RuntimeEnvironment.getApplication().cacheDir, "components").path
        // Nothing was put under bg/none.mp4, so the run must end in failure and leave no file at
        // task.path.
        val task = SydeZoVideoDownloadTask(video(6, "none.mp4"))
        assertNotNull(task.path)
        assertEquals("failure", run(service, task).last())
        assertTrue(!File(task.path).isFile)
    }
}
