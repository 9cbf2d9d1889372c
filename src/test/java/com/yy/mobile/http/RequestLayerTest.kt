/*
 * Exercises the request processor against a JDK HttpServer on a free loopback port, built anew for
 * each test. The /list handler counts hits and echoes the query as page=<query>, while /missing
 * answers 404 with no body. Requests are queued on a started processor, and their listeners are
 * awaited by a helper that drains the main looper. A small in-memory cache backs the caching test,
 * and the ordering test only sorts requests without running them.
 */
package com.yy.mobile.http

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The "yy" request layer: GETs through the processor against a local server, and the queue order. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RequestLayerTest {

    private lateinit var server: HttpServer
    /**
     * Counts /list hits; the handler runs on the server's own thread, not the test's, hence the
     * atomic.
     */
    private val hits = java.util.concurrent.atomic.AtomicInteger()

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, which url() reads back from server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/list") { exchange ->
            hits.incrementAndGet()
            // Echoes the raw query: a=1&b=2 becomes page=a=1&b=2, and a missing query gives page=.
            val body = "page=" + (exchange.requestURI.query ?: "")
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.createContext("/missing") { exchange ->
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
        }
        server.start()
    }

    @After
    fun stopServer() {
        // stop(0) returns without waiting for exchanges still in progress.
        server.stop(0)
    }

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    /**
     * Returns nothing and gives up after 5 s; the assertions after it catch a timeout.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            // Listeners are delivered on the main looper, so it is drained every 10 ms round.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun queryRequestDeliversBodyAndErrorsOnTheMainThread() {
        val processor = DefaultRequestProcessor(1, "Test_")
        processor.start()
        var body: String? = null
        var error: RequestError? = null
        var onMain = false
        val query = url("/list?a=1&b=2")
        // The listener records whether it ran on the main looper, and the error listener must stay
        // silent.
        processor.add(StringQueryRequest<String>(null, query, ResponseListener {
            body = it
            onMain = Looper.myLooper() == Looper.getMainLooper()
        }, ResponseErrorListener { error = it }))
        waitFor { body != null || error != null }
        // The query reaches the server unchanged.
        assertEquals("page=a=1&b=2", body)
        assertNull(error)
        assertTrue(onMain)

        var missing: RequestError? = null
        processor.add(StringQueryRequest<String>(null, url("/missing"), ResponseListener { }, ResponseErrorListener { missing = it }))
        waitFor { missing != null }
        // A 404 reaches the error listener carrying its status code.
        assertEquals(404, missing!!.statusCode)
        processor.stop()
    }

    @Test
    fun freshCachedBodyAnswersWithoutTheServer() {
        val cache = MemoryCache()
        val controller = CacheController(60_000, true)
        val processor = DefaultRequestProcessor(1, "Test_")
        processor.start()
        val answers = mutableListOf<String>()
        repeat(2) {
            val request = StringQueryRequest<String>(cache, url("/list?x=1"), ResponseListener { answers.add(it) }, ResponseErrorListener { })
            request.setCacheController(controller)
            processor.add(request)
            // Waits for answer it + 1 before queuing the next request, so the second one runs only
            // after the first answer arrived.
            waitFor { answers.size > it }
        }
        assertEquals(listOf("page=x=1", "page=x=1"), answers)
        // One hit for two answers means the second was served from the cache.
        assertEquals(1, hits.get())
        processor.stop()
    }

    @Test
    fun higherPriorityRunsFirstAndEqualPrioritiesKeepTheirOrder() {
        val first = probe("first")
        val urgent = probe("urgent").apply { setPriority(Request.Priority.HIGH) }
        val second = probe("second")
        // sorted() uses the requests' own ordering: HIGH goes first, and first and second keep the
        // order they were made in.
        val sorted = listOf(first, urgent, second).sorted().map { it.url }
        assertEquals(listOf("urgent", "first", "second"), sorted)
    }

    /**
     * The name is passed as the URL, so sorted requests map back to names; perform never runs
     * here.
     */
    private fun probe(name: String) = object : Request<String>(name, null, null) {
        override fun perform(client: OkHttpClient?): String = name
    }

    private class MemoryCache : Cache {
        private val map = HashMap<String, Pair<ByteArray, Long>>()
        override fun initialize() {}
        /**
         * Expired entries read as missing, but they stay in the map until removed or cleared.
         */
        override fun get(key: String): ByteArray? = map[key]?.takeIf { it.second > System.currentTimeMillis() }?.first
        override fun put(key: String, data: ByteArray, expireAtMillis: Long) {
            map[key] = data to expireAtMillis
        }
        override fun remove(key: String) {
            map.remove(key)
        }
        override fun clear() = map.clear()
        override fun shrink() {}
    }
}
