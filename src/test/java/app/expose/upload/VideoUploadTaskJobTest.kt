/*
 * Runs VideoUploadTask end to end against a local StubServer started once for the class. Each test
 * exports a real two-second clip and cover with the ffmpeg command line and builds a LocalVideo
 * draft pointing at them. It then drives the task through runUploadTask, which creates each
 * UploadService the task starts and pumps the main looper until a final status arrives. Assertions
 * read back what the server recorded: published JSON, uploaded bytes and request counts. The
 * server's failing flag is shared, so the test that sets it clears it in finally.
 */
package app.expose.upload

import android.os.Bundle
import app.expose.ExposeCallback
import app.objectbox.store.LocalVideoAccessor
import com.ai.fly.base.service.CommonService
import com.bi.minivideo.opt.LocalVideo
import com.bi.minivideo.upload.UploadService
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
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
import stubserver.VideoPublishRoutes
import tv.athena.core.axis.Axis
import java.io.File

/**
 * No caller: nothing in the app creates a VideoUploadTask. The task run as the expose
 * service runs its tasks (created on the main thread with the draft, a callback, run), with the
 * upload service the task starts.
 */
@RunWith(RobolectricTestRunner::class)
class VideoUploadTaskJobTest {

    companion object {
        /**
         * One server serves every test, so request counts and published lists accumulate. Tests
         * compare against values taken just before their own call, or against the last entry.
         */
        private lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The catalogue is a test resource. If it is not on the classpath, getResource gives
            // null and the !! fails setup here.
            val file = File(VideoUploadTaskJobTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
            // After the server stops, this also releases the CommonService held by Axis once all
            // tests have run.
            Axis.destroyService(CommonService::class.java)
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Counted by the onUploadStarted hook. Tests that expect the task to stop early assert that it
     * stayed 0.
     */
    private var uploadsStarted = 0

    private fun ffmpeg(vararg args: String) {
        // -nostdin keeps ffmpeg from waiting on input, and -y overwrites files left by an earlier
        // test. Output goes to ffmpeg.log. A non-zero exit fails the test, so ffmpeg must be on
        // the PATH.
        val code = ProcessBuilder(listOf("ffmpeg", "-nostdin", "-y") + args).redirectErrorStream(true)
                .redirectOutput(File(app.cacheDir, "ffmpeg.log")).start().waitFor()
        assertEquals(0, code)
    }

    /** A draft whose export left a two-second video and its cover. */
    private fun exportedDraft(): LocalVideo {
        val dir = File(app.cacheDir, "draft").apply { mkdirs() }
        val video = File(dir, "rec_export.mp4")
        val cover = File(dir, "rec_export_cover.png")
        // lavfi's testsrc2 generates a 320x240, 15 fps, two-second pattern, encoded as H.264 in
        // yuv420p.
        ffmpeg("-f", "lavfi", "-i", "testsrc2=size=320x240:rate=15:duration=2", "-c:v", "libx264", "-pix_fmt", "yuv420p", video.path)
        // The cover is the first frame of that video.
        ffmpeg("-i", video.path, "-frames:v", "1", cover.path)
        return LocalVideoAccessor.getInstance().createLocalVideo().apply {
            expose.target.apply {
                dst = video.path
                this.cover = cover.path
                duration = 2.0
                upResDesc = "my clip"
                materialInfo = """[{"id":5,"type":1,"subType":0,"sort":9}]"""
            }
        }
    }

    private fun upload(task: VideoUploadTask): List<Int> = runUploadTask(task) { uploadsStarted++ }

    @Test
    fun uploadsTheCoverAndVideoAndPublishesTheirUrls() {
        val video = exportedDraft()
        val task = VideoUploadTask(video)
        val statuses = upload(task)

        // Status 34 is dropped before comparing, so it may be heard any number of times between
        // the others. The rest must come in exactly this order, ending in 40.
        assertEquals(listOf(33, 36, 37, 40), statuses.filter { it != 34 })
        val info = VideoPublishRoutes.of(server).published().last()
        val expose = video.expose.target
        assertEquals(expose.upResUrl, info.get("resurl").asString)
        assertEquals(expose.upSnapshotUrl, info.get("snapshoturl").asString)
        assertEquals("my clip", info.get("resdesc").asString)
        val material = info.getAsJsonArray("materialInfo")[0].asJsonObject
        assertEquals(5, material.get("id").asInt)
        // The draft gave sort 9, but the published entry is expected to carry 1, while id passes
        // through as 5.
        assertEquals(1, material.get("sort").asInt)
        assertTrue(expose.upResUrl.endsWith(".mp4"))
        val prefix = server.baseUrl() + "/storage/"
        // Stored uploads are keyed by the URL path after the base URL plus /storage/. Stripping
        // that prefix finds the exact bytes the server received.
        assertArrayEquals(File(expose.dst).readBytes(), server.uploadedFiles[expose.upResUrl.removePrefix(prefix)])
        assertArrayEquals(File(expose.cover).readBytes(), server.uploadedFiles[expose.upSnapshotUrl.removePrefix(prefix)])
        // The resid returned on publish must land on both the draft and its expose record.
        assertEquals(info.get("resid").asLong, video.resId)
        assertEquals(video.resId, expose.resId)
    }

    @Test
    fun failedUploadParamsEndTheTaskBeforeAnyUpload() {
        val video = exportedDraft()
        server.setFailing(true)
        try {
            assertEquals(listOf(33, 35), upload(VideoUploadTask(video)))
        } finally {
            server.setFailing(false)
        }
        // No UploadService was started and no resId was assigned.
        assertEquals(0, uploadsStarted)
        assertEquals(0L, video.resId)
    }

    @Test
    fun aDraftWithoutItsCoverFailsWithoutAsking() {
        val video = exportedDraft()
        // Points the cover at a path that was never created.
        video.expose.target.cover = File(app.cacheDir, "no_cover.png").path
        val requests = server.requestCount
        assertEquals(listOf(35), upload(VideoUploadTask(video)))
        // The unchanged request count shows the task failed before any network call.
        assertEquals(requests, server.requestCount)
        assertEquals(0, uploadsStarted)
    }
}

/** Runs the task and the upload service it starts; returns the statuses heard once the task ends (40 or 35). */
internal fun runUploadTask(task: VideoUploadTask, onUploadStarted: () -> Unit = {}): List<Int> {
    val app = RuntimeEnvironment.getApplication()
    val statuses = mutableListOf<Int>()
    // The callback is set before run(), so statuses reported synchronously, such as the early 35,
    // are recorded.
    task.setCallback(object : ExposeCallback {
        override fun onStatus(status: Int, bundle: Bundle?) {
            statuses.add(status)
        }

        override fun onProgress(progress: Int) {}
    })
    task.run()
    // Polls for up to 45 seconds. On timeout it returns whatever was heard, and the caller's list
    // assertion then fails.
    val deadline = System.currentTimeMillis() + 45000
    while (40 !in statuses && 35 !in statuses && System.currentTimeMillis() < deadline) {
        // Robolectric does not run started services by itself. Each Intent the task started is
        // taken from the shadow application, checked to be UploadService, and driven through
        // create and startCommand by hand.
        shadowOf(app).nextStartedService?.let {
            assertEquals(UploadService::class.java.name, it.component!!.className)
            onUploadStarted()
            Robolectric.buildService(UploadService::class.java, it).create().startCommand(0, 1)
        }
        // Idling the main looper delivers posted callbacks. The short sleep leaves time for work
        // on other threads.
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
    return statuses
}
