/*
 * Tests DownloadApi against a com.sun HttpServer bound to a free port on 127.0.0.1. One of its
 * contexts serves a fixed body and the other answers 404 with no body. Before each test, setUp
 * initialises DownloadApi with the application and a plain OkHttpClient, and tearDown stops the
 * server. downloadLatest returns a stream read with blockingFirst: success gives status SUCCESS,
 * and failure comes out as a thrown RuntimeException.
 */
package com.ai.fly.boot

import android.app.Application
import android.content.Context
import app.download.DownloadApi
import app.download.DownloadStatus
import com.sun.net.httpserver.HttpServer
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.net.InetSocketAddress

/**
 * Start-up initialises the download library (DownloadApi.init and its OkHttp client); a download
 * then writes the body to the target path, and a failed download leaves no file behind.
 * The server is a local one on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DownloadApiTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()
    private lateinit var server: HttpServer
    private val body = "template-zip-bytes".toByteArray()

    @Before
    fun setUp() {
        // Port 0 lets the OS choose a free port, which url() reads back from server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/files/t.zip") { ex ->
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.createContext("/files/missing.zip") { ex ->
            ex.sendResponseHeaders(404, -1)
            ex.close()
        }
        server.start()
        DownloadApi.init(context)
        DownloadApi.configureClient(OkHttpClient())
    }

    @After
    fun tearDown() {
        server.stop(0)
    }

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    @Test
    fun aDownloadWritesTheFile() {
        val target = File(context.filesDir, "dl/t.zip")
        // Deleting first means a file left by an earlier run cannot make the checks pass.
        target.delete()

        val result = DownloadApi.downloadLatest(url("/files/t.zip"), target.path).blockingFirst()

        assertEquals(DownloadStatus.SUCCESS, result.status)
        assertEquals(String(body), target.readText())
    }

    @Test
    fun aFailedDownloadLeavesNoFile() {
        val target = File(context.filesDir, "dl/missing.zip")
        target.delete()

        // blockingFirst rethrows the stream's error, and checked errors arrive wrapped in a
        // RuntimeException.
        val failed = try {
            DownloadApi.downloadLatest(url("/files/missing.zip"), target.path).blockingFirst()
            false
        } catch (e: RuntimeException) {
            true
        }

        assertTrue(failed)
        assertFalse(target.exists())
    }
}
