/*
 * A StubServer built from catalogue.json answers both the STS request and the storage uploads for
 * the whole class. The test fetches STS credentials through StsApi and writes a 3-byte cover and a
 * 50000-byte video. It names them sFilename plus ".jpg" and ".mp4", starts UploadService through a
 * CallbackBridge that collects statuses, and compares the reported URLs and the bytes the server
 * stored under bucket/name.
 */
package com.bi.minivideo.upload

import android.os.Bundle
import app.network.NetworkHolder
import app.upload.aliyun.StsApi
import com.ai.fly.base.service.CommonService
import com.bi.minivideo.expose.CallbackBridge
import app.expose.ExposeCallback
import com.bi.minivideo.upload.data.OssUploadParams
import com.dralavo.common.ZCOMM.STSReq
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
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** The upload service puts the cover and the recorded video into the storage its STS params name. */
@RunWith(RobolectricTestRunner::class)
class RecordedVideoUploadTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(RecordedVideoUploadTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
            // Axis keeps its CommonService instance across test classes, so it is destroyed here
            // and the next lookup builds a new one.
            Axis.destroyService(CommonService::class.java)
        }
    }

    @Test
    fun uploadServiceStoresCoverAndVideoAndReportsTheirUrls() {
        val app = RuntimeEnvironment.getApplication()
        val sts = NetworkHolder.getRetrofit().create(StsApi::class.java).requestSts(STSReq()).blockingFirst().data
        val cover = File(app.cacheDir, "upload_cover.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // it.toByte() wraps, so the bytes run 0 to 127, then -128 to -1, and repeat; index 256 is
        // 0 again.
        val video = File(app.cacheDir, "upload_video.mp4").apply { writeBytes(ByteArray(50000) { it.toByte() }) }
        // The cover comes first and the video second; indexes 0 and 1 below rely on this order, as
        // does filePathList.
        val names = arrayListOf(sts.sFilename + ".jpg", sts.sFilename + ".mp4")
        val params = OssUploadParams(sts.sSecurityToken, sts.sBucketName, sts.sEndpoint, sts.sAccessKeyId,
                sts.sAccessKeySecret, "", "0", names, ArrayList(names.map { sts.sDomain + "/" + it }), false, 0f)
        params.filePathList = arrayListOf(cover.path, video.path)

        // Statuses arrive on the upload's thread while the test thread reads them, hence a
        // copy-on-write list.
        val statuses = CopyOnWriteArrayList<Pair<Int, Bundle?>>()
        val bridge = CallbackBridge(null).apply {
            setCallback(object : ExposeCallback {
                override fun onStatus(status: Int, bundle: Bundle?) {
                    statuses.add(status to bundle)
                }

                override fun onProgress(progress: Int) {}
            })
        }
        UploadService.start(app, bridge, params)
        // UploadService.start only leaves a started-service intent that Robolectric records; the
        // service itself is not created until it is built below.
        val intent = shadowOf(app).nextStartedService
        assertEquals(UploadService::class.java.name, intent.component!!.className)
        val service = Robolectric.buildService(UploadService::class.java, intent).create().startCommand(0, 1).get()

        // The last status comes on the upload's thread, just before the service stops itself.
        for (i in 0 until 400) {
            // The poll is capped at 400 × 50 ms = 20 s. If status 36 never comes, first below
            // throws NoSuchElementException.
            if (statuses.any { it.first == 36 || it.first == 35 } && shadowOf(service).isStoppedBySelf) break
            Thread.sleep(50)
        }
        val done = statuses.first { it.first == 36 }.second!!
        assertEquals(params.videoUrl, done.getString("key_video_url"))
        assertEquals(params.imageUrl, done.getString("key_cover_url"))
        // The stub server keys each stored upload by bucket name, a slash and the object name.
        assertArrayEquals(video.readBytes(), server!!.uploadedFiles[sts.sBucketName + "/" + names[1]])
        assertArrayEquals(cover.readBytes(), server!!.uploadedFiles[sts.sBucketName + "/" + names[0]])
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
