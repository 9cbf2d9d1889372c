/*
 * Runs the file transfer service and its FileTransferProcess inside one Robolectric process,
 * against a StubServer started once for the class. Before each test, the process service is
 * created and its binder is registered for bindService. ClientMessageManager then binds, and the
 * main looper runs so the connection exists before any transfer. Uploads go through
 * IFileTransferService.upload. Downloads register a Recorder under their URL and then send a
 * Bundle with code 2001 through ClientMessageManager. await pumps the looper until the Recorder's
 * latch opens, and the assertions read what the callback stored.
 */
package app.transfer

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import app.transfer.client.ClientMessageManager
import app.transfer.status.TaskStatus
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import tv.athena.core.axis.Axis
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.api.IFileTransferService
import tv.athena.filetransfer.api.UploadInfo
import tv.athena.filetransfer.impl.service.FileTransferProcess
import java.io.File
import java.util.concurrent.CountDownLatch

/** Transfers handed to IFileTransferService run in FileTransferProcess against the localhost server. */
@RunWith(RobolectricTestRunner::class)
class FileTransferTest {

    companion object {
        private lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(FileTransferTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
        }
    }

    /**
     * The latch of one is released by either success or failure, so waiting ends at the first
     * outcome. Start, progress and cancel are ignored.
     */
    private class Recorder : IFileTransferCallback {
        val done = CountDownLatch(1)
        var result: String? = null
        var failure: String? = null
        var code = 0
        override fun onStart() {}
        override fun onProgress(percent: Int) {}
        override fun onSuccess(jsonString: String) { result = jsonString; done.countDown() }
        override fun onFailure(errorCode: Int, errorInfo: String) { code = errorCode; failure = errorInfo; done.countDown() }
        override fun onCanceled() {}
    }

    /**
     * Getters, so each test reads the application Robolectric created for it and that
     * application's cache folder.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val dir get() = app.cacheDir

    /**
     * bindService of the transfer process reaches FileTransferProcess.onBind, as Android would (one
     * process here). No unbind: Robolectric answers it with onServiceDisconnected, which Android does
     * not, and ClientMessageManager would rebind forever.
     */
    @Before
    fun bindTransferProcess() {
        val process = Robolectric.buildService(FileTransferProcess::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, FileTransferProcess::class.java), process.onBind(Intent())
        )
        // The first lookup's init binds; each test binds again to reach its own app's process.
        assertNotNull(Axis.getService(IFileTransferService::class.java))
        ClientMessageManager.bindService()
        // Runs the queued main-thread work so the binding finishes before the test body starts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun await(r: Recorder) {
        // Polls for up to ten seconds, running the main looper on each turn, and fails if neither
        // callback has fired by then.
        val end = System.currentTimeMillis() + 10_000
        while (r.done.count > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(0, r.done.count)
    }

    private fun download(url: String, target: File): Recorder {
        val r = Recorder()
        // The callback is registered under the URL before the request is sent, so the outcome for
        // that URL has somewhere to go.
        assertTrue(ClientMessageManager.registerCallback(url, r))
        // DownloadInfo takes the target's folder and file name separately.
        val bundle = Bundle().apply { putParcelable("download_info", DownloadInfo(url, target.parent!!, target.name)) }
        ClientMessageManager.sendWhenConnected(bundle, 2001)
        await(r)
        return r
    }

    @Test
    fun anUploadReachesTheServerAndComesBackAsADownload() {
        // "queued transfer " is 16 characters, so 500 copies make an 8000-character file.
        val src = File(dir, "note.txt").apply { writeText("queued transfer ".repeat(500)) }
        val up = Recorder()
        // The field uid = 7 goes with the multipart file. The server's JSON answer echoes it under
        // "fields" and gives a url for the stored file.
        val info = UploadInfo(server.baseUrl() + "/files", listOf(UploadInfo.MultipartInfo(src.path, "file", "note.txt", "text/plain")),
            hashMapOf("uid" to "7"))
        Axis.getService(IFileTransferService::class.java)!!.upload(info, up)
        await(up)
        val answer = JSONObject(up.result!!)
        assertEquals("7", answer.getJSONObject("fields").getString("uid"))

        val dst = File(dir, "downloads/note.txt")
        val down = download(answer.getString("url"), dst)
        // On success, the download callback receives the saved file's absolute path.
        assertEquals(dst.absolutePath, down.result)
        assertEquals(src.readText(), dst.readText())
    }

    @Test
    fun aMissingServerFileOrLocalFileReportsFailure() {
        val dst = File(dir, "absent.bin")
        // The server has no such file. The failure text must contain 404, the code must be
        // taskFailed, and no local file may be left.
        val down = download(server.baseUrl() + "/files/absent.bin", dst)
        assertNull(down.result)
        assertEquals(TaskStatus.TransferErrors.taskFailed(), down.code)
        assertTrue(down.failure!!, down.failure!!.contains("404"))
        assertFalse(dst.exists())

        val up = Recorder()
        // gone.mp4 is never created, so this upload has no local part to read and must fail with
        // the same taskFailed code.
        val missing = UploadInfo(server.baseUrl() + "/files?case=missing", listOf(UploadInfo.MultipartInfo(File(dir, "gone.mp4").path)))
        Axis.getService(IFileTransferService::class.java)!!.upload(missing, up)
        await(up)
        assertNull(up.result)
        assertEquals(TaskStatus.TransferErrors.taskFailed(), up.code)
    }
}
