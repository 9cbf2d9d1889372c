/*
 * Posts pro materials through ProEditPostViewModel against a StubServer started once per class. It
 * reads back what the server recorded through ProMakerRoutes and the server's uploaded files. Each
 * test gets fresh Axis services from rebuildServices, builds its inputs in the app's cache
 * directory, and waits in post for the model's LiveData result. Making a real clip needs ffmpeg on
 * the host. Its metadata and frames are then registered with ShadowMediaMetadataRetriever, so
 * reads of that path return those values.
 */
package com.ai.material.pro.post

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import com.ai.fly.base.service.CommonService
import com.ai.fly.video.VideoService
import com.ai.material.pro.bean.ProMaterialPostParam
import com.ai.material.pro.post.bean.ProMaterialUploadResult
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import stubserver.ProMakerRoutes
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File

/**
 * The pro result page's post (ProEditPostViewModel → ProEditPostService): the result video, its
 * cover and the SkyMedia material zip are uploaded and the material is logged on the server, which
 * keeps it for the user's pro material list; a missing video or zip is refused before any upload.
 */
@RunWith(RobolectricTestRunner::class)
class ProEditPostUploadTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(ProEditPostUploadTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
            // CommonService is also destroyed when the class ends, so no instance built during
            // these tests stays registered in Axis.
            Axis.destroyService(CommonService::class.java)
        }

        /**
         * A 1 s video made with the host's ffmpeg; Robolectric's media retriever is told its size,
         * length and middle frame, as a device's decoder would read them.
         */
        fun video(dir: File): File {
            val out = File(dir, "pro_result.mp4")
            // Uses a lavfi test pattern, 180x320 at 25 fps for 1 s. The -y flag overwrites any
            // earlier file, and -nostdin keeps ffmpeg from reading the test's input.
            val p = ProcessBuilder("ffmpeg", "-v", "error", "-y", "-nostdin", "-f", "lavfi", "-i",
                "testsrc=s=180x320:r=25:d=1", "-pix_fmt", "yuv420p", out.path).redirectErrorStream(true).start()
            // Output is drained before waitFor so a full pipe cannot block the process. A non-zero
            // exit code fails the test here.
            p.inputStream.readBytes()
            assertEquals(0, p.waitFor())
            // Metadata is keyed by a DataSource built from the same path the code under test will
            // open.
            val source = DataSource.toDataSource(out.path)
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "180")
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "320")
            // Frames are registered at -1, 0 and 500000 µs, the last being the middle of the 1 s
            // clip. A frame request at any of these times returns a blank 180x320 bitmap.
            for (t in longArrayOf(-1L, 0L, 500_000L)) {
                ShadowMediaMetadataRetriever.addFrame(source, t, Bitmap.createBitmap(180, 320, Bitmap.Config.ARGB_8888))
            }
            return out
        }
    }

    @Before
    fun rebuildServices() {
        // These services are destroyed before each test, so each post works with services created
        // anew.
        Axis.destroyService(CommonService::class.java)
        Axis.destroyService(VideoService::class.java)
        Axis.destroyService(ProEditPostService::class.java)
    }

    private fun post(param: ProMaterialPostParam): ProMaterialUploadResult? {
        val model = ProEditPostViewModel(RuntimeEnvironment.getApplication())
        model.uploadProEditMaterial(param, null)
        // Waits up to 200 rounds of looper idle plus 50 ms, about 10 s, for the result LiveData.
        // On time-out it returns null, and the caller's assertion then fails.
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            if (model.materialUploadResult.value != null) break
            Thread.sleep(50)
        }
        return model.materialUploadResult.value
    }

    @Test
    fun thePostUploadsTheVideoCoverAndMaterialAndTheServerKeepsIt() {
        val dir = RuntimeEnvironment.getApplication().cacheDir
        // The file is written afresh on each run, so the zip path exists when the post checks it.
        val zip = File(dir, "pro_material.zip").apply { writeBytes(byteArrayOf(0x50, 0x4b, 5, 6) + ByteArray(18)) }
        // The arguments follow ProMaterialPostParam's constructor order. bi_id 77 and parent 12
        // are the values read back from the server below.
        val result = post(ProMaterialPostParam("77", "12", """{"layers":1}""", "4.9.0", zip.path, null, video(dir).path))
        assertNotNull(result)
        assertEquals(ProMaterialUploadResult.ResultCode.SUCCESS, result!!.resultCode)
        // Posts are filtered by bi_id 77 so that posts from other tests on the shared server are
        // not counted. Exactly one must match.
        val posted = ProMakerRoutes.of(server!!).postedSkyMedia().filter { it["bi_id"] == "77" }
        assertEquals(1, posted.size)
        assertEquals("77", posted[0]["bi_id"])
        assertEquals("12", posted[0]["parent_id"])
        // Only the part before any decimal point is compared, which is 1 for the 1 s clip.
        assertEquals("1", posted[0]["duration"]?.substringBefore('.'))
        assertEquals("180", posted[0]["width"])
        // The three uploads landed in the server's storage, video first, material zip last.
        val stored = server!!.uploadedFiles
        // Each URL the post recorded under these three keys must end with a key of the server's
        // stored uploads.
        for (key in listOf("url", "cover", "video_source")) {
            assertTrue("$key ${posted[0][key]}", stored.keys.any { posted[0][key]!!.endsWith(it) })
        }
    }

    @Test
    fun aMissingVideoOrMaterialZipIsRefusedBeforeUploading() {
        val dir = RuntimeEnvironment.getApplication().cacheDir
        // The count is taken first, so the final check shows that neither refused post reached the
        // server.
        val before = ProMakerRoutes.of(server!!).postedSkyMedia().size
        // The zip exists but the video path does not, and -33 is the result code expected for that
        // case.
        val noVideo = post(ProMaterialPostParam("1", null, "{}", null, File(dir, "a.zip").apply { writeText("z") }.path, null, "/nope.mp4"))
        assertEquals(-33, noVideo!!.resultCode)
        // Here the video is real but the zip path is missing, which is expected to give -11.
        val noZip = post(ProMaterialPostParam("1", null, "{}", null, "/nope.zip", null, video(dir).path))
        assertEquals(-11, noZip!!.resultCode)
        assertEquals(before, ProMakerRoutes.of(server!!).postedSkyMedia().size)
    }
}
