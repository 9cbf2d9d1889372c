/*
 * Drives FileLoader.instance against a StubServer shared by the class. Recorder collects each
 * callback, and its latch releases await on the first onSuccess or onFailure. The tests cover an
 * upload followed by downloading the URL the server returns, two uploads at once to one endpoint,
 * a 404 download, and two calls that must not reach the server, shown by an unchanged
 * requestCount.
 */
package com.ai.fly.fileloader

import app.fly.module.fileloader.FileLoadCallback
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The app's file loader moves files to and from the app's server (the localhost stand-in). */
@RunWith(RobolectricTestRunner::class)
class FileLoaderTest {

    companion object {
        /**
         * This is set once in startServer and shared by every test in the class.
         */
        private lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(FileLoaderTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
        }
    }

    private class Recorder : FileLoadCallback {
        /**
         * A count of 1 means the first success or failure releases await.
         */
        val done = CountDownLatch(1)
        var key: String? = null
        var result: String? = null
        var failure: String? = null
        /**
         * Only the latest value is kept; a finished download must leave it at 100.
         */
        var lastProgress = 0
        override fun onStart(key: String) {}
        override fun onProgress(key: String, progress: Int) { lastProgress = progress }
        override fun onSuccess(key: String, result: String) { this.key = key; this.result = result; done.countDown() }
        override fun onFailure(key: String, message: String) { this.key = key; failure = message; done.countDown() }
        /**
         * await fails the test if no final callback arrives within 10 s.
         */
        fun await() = assertTrue(done.await(10, TimeUnit.SECONDS))
    }

    private val dir get() = RuntimeEnvironment.getApplication().cacheDir

    @Test
    fun anUploadedFileComesBackByItsUrl() {
        // The bytes are non-uniform, so the round-trip comparison catches reordered or dropped
        // data.
        val src = File(dir, "clip.mp4").apply { writeBytes(ByteArray(20_000) { (it % 251).toByte() }) }
        val up = Recorder()
        // The server's answer echoes the map under "fields" and gives the stored file's "url".
        FileLoader.instance.uploadFile(src.path, server.baseUrl() + "/files", hashMapOf("uid" to "7"), false, up)
        up.await()
        assertEquals(src.path, up.key)
        val answer = JSONObject(up.result!!)
        assertEquals("7", answer.getJSONObject("fields").getString("uid"))

        val dst = File(dir, "downloads/clip.mp4")
        val down = Recorder()
        FileLoader.instance.downloadFile(dst.path, answer.getString("url"), false, false, down)
        down.await()
        assertEquals(dst.path, down.result)
        assertEquals(100, down.lastProgress)
        assertArrayEquals(src.readBytes(), dst.readBytes())
    }

    @Test
    fun twoFilesUploadedToOneEndpointAtOnceAreBothAnswered() {
        val first = File(dir, "first.mp4").apply { writeBytes(ByteArray(20_000) { 1 }) }
        val second = File(dir, "second.mp4").apply { writeBytes(ByteArray(20_000) { 2 }) }
        // Both uploads are started before either is awaited, so they are in flight together. Keys
        // in order show that each callback got its own file.
        val ups = listOf(first, second).map { file ->
            Recorder().also { FileLoader.instance.uploadFile(file.path, server.baseUrl() + "/files", false, it) }
        }
        ups.forEach { it.await() }
        assertEquals(listOf(first.path, second.path), ups.map { it.key })
        assertTrue(ups.all { it.failure == null })
    }

    @Test
    fun aFileTheServerLacksFailsAndLeavesNothingBehind() {
        val dst = File(dir, "missing.zip")
        val url = server.baseUrl() + "/files/missing.zip"
        val down = Recorder()
        FileLoader.instance.downloadFile(dst.path, url, false, false, down)
        down.await()
        // The failure leaves neither the target nor its ".tmp" file, and the URL is no longer
        // reported as loading.
        assertEquals("HTTP 404", down.failure)
        assertFalse(dst.exists() || File(dst.path + ".tmp").exists())
        assertFalse(FileLoader.instance.isLoading(url))
    }

    @Test
    fun badRequestsAndKeptFilesAreAnsweredWithoutTheServer() {
        // The request count is read first. It is unchanged at the end, which shows neither call
        // below reached the server.
        val before = server.requestCount
        val file = File(dir, "kept.bin").apply { writeBytes(byteArrayOf(1)) }
        val https = Recorder()
        // The https upload fails without a request reaching the server, yet it still reports the
        // file's path as the key.
        FileLoader.instance.uploadFile(file.path, "https://127.0.0.1/files", false, https)
        https.await()
        assertEquals(file.path, https.key)
        assertTrue(https.failure!!.isNotEmpty())
        val kept = Recorder()
        // With true as the third argument and the file already present, the result is the local
        // path and no request is made.
        FileLoader.instance.downloadFile(file.path, server.baseUrl() + "/files/kept.bin", true, false, kept)
        kept.await()
        assertEquals(file.path, kept.result)
        assertEquals(before, server.requestCount)
    }
}
