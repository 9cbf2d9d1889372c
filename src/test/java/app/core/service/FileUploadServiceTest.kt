package app.core.service

import android.app.Application
import app.network.NetworkHolder
import app.upload.log.UploadResult
import com.ai.fly.VFlyApplication
import com.dralavo.commonutil.system.RuntimeContext
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.service.FileUploadService
import com.dralavo.storage.upload.aliyun.AliyunUploader
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubserver.StubServer
import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeInfo
import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit

/**
 * Uploads: a local file goes through FileUploadService (token call, then the storage upload)
 * to the localhost stand-in server and comes back under the result URL; a failing server ends the
 * upload with an error; the Aliyun path names the object after the token's file name plus a short
 * extension only.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FileUploadServiceTest {

    companion object {
        private var started: StubServer? = null

        /** One server for the class: the uploaders keep the Retrofit APIs they built first. */
        private val server: StubServer
            get() = started ?: StubServer(File(RuntimeEnvironment.getApplication().cacheDir, "upload.json")
                .apply { writeText("{}") }).also {
                it.start()
                started = it
                Axis.destroyService(CommonService::class.java)
            }

        /** Later test classes must not meet this server's setting. */
        @JvmStatic
        @AfterClass
        fun stopServer() {
            started?.stop()
            started = null
            Axis.destroyService(CommonService::class.java)
        }
    }

    private fun file(name: String, text: String) =
        File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeText(text) }

    /**
     * What VFlyApplication's start-up does for the uploaders (a plain Application keeps the app's
     * other singletons, such as billing, out of this test).
     */
    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        RuntimeContext.init(app)
        RuntimeInfo.setAppContext(app)
        com.yy.mobile.config.BasicConfig.getInstance().setAppContext(app)
        NetworkHolder.init(app, VFlyApplication.NetworkConfigProvider())
        server
    }

    @After
    fun healthy() {
        server.setFailing(false)
    }

    @Test
    fun aFileUploadsThroughTheServiceAndIsServedUnderItsUrl() {
        server
        val local = file("clip.mp4", "video bytes 123")
        val service = Axis.getService(FileUploadService::class.java)!!
        val results = service.uploadFileWithProgress(local.path).timeout(20, TimeUnit.SECONDS).toList().blockingGet()
        val last: UploadResult = results.last()
        assertTrue(last.complete)
        assertEquals(local.length(), last.totalSize)
        assertTrue("object keeps the extension: ${last.url}", last.url!!.endsWith(".mp4"))
        assertArrayEquals(local.readBytes(), URL(last.url).readBytes())

        val before = server.uploadedFiles.size
        val single = service.uploadFile(file("photo.jpg", "jpeg").path).timeout(20, TimeUnit.SECONDS).blockingLast()
        assertEquals("jpeg", URL(single.url).readText())
        assertEquals(before + 1, server.uploadedFiles.size)
    }

    @Test
    fun aFailingServerEndsTheUploadWithAnError() {
        server.setFailing(true)
        val before = server.uploadedFiles.size
        try {
            Axis.getService(FileUploadService::class.java)!!.uploadFile(file("a.png", "png").path)
                .timeout(20, TimeUnit.SECONDS).blockingLast()
            fail("the upload must fail")
        } catch (e: RuntimeException) {
            // the error reaches the subscriber
        }
        assertEquals(before, server.uploadedFiles.size)
    }

    @Test
    fun theAliyunUploadDropsAnExtensionLongerThanFiveCharacters() {
        server
        val long = AliyunUploader.uploadFile(file("movie.webm.tmp", "oss").path).timeout(20, TimeUnit.SECONDS).blockingLast()
        val name = long.url!!.substringAfterLast('/')
        assertTrue("no extension: $name", !name.contains('.'))
        assertEquals("oss", URL(long.url).readText())
        // the extension runs from the first dot of the file name: "pic.jpeg" keeps ".jpeg"
        val dir = java.nio.file.Files.createTempDirectory("up").toFile()
        val short = AliyunUploader.uploadFile(File(dir, "pic.jpeg").apply { writeText("j") }.path).timeout(20, TimeUnit.SECONDS).blockingLast()
        assertTrue(short.url!!.endsWith(".jpeg"))
    }

    @Test
    fun theAliyunUploadKeepsTheExtensionOfAFileInADottedFolder() {
        server
        // a folder named as the app's own folders are, with dots
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "com.ai.bfly").apply { mkdirs() }
        val up = AliyunUploader.uploadFile(File(dir, "pic.jpeg").apply { writeText("j") }.path).timeout(20, TimeUnit.SECONDS).blockingLast()
        assertTrue(up.url!!, up.url!!.endsWith(".jpeg"))
        assertEquals("j", URL(up.url).readText())
    }
}
