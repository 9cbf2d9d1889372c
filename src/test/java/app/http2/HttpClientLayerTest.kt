/*
 * Pins down rules of the app.http2 layer one piece at a time, using reflection on SampleApi's
 * signatures instead of real services. The HttpManager tests configure and then read one shared
 * static OkHttp client. Each test therefore asserts right after applying its own configuration,
 * and its result depends on the call just before.
 */
package app.http2

import app.util4.ClazzTypeUtils
import java.lang.reflect.ParameterizedType
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.callback.IProgressListener
import tv.athena.util.RuntimeInfo
import java.util.concurrent.TimeUnit

/** Rules of the app's own HTTP client layer (app.http2) that every API call goes through. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HttpClientLayerTest {

    /**
     * Never implemented. Only the generic types in its method signatures are read by reflection.
     */
    @Suppress("unused")
    interface SampleApi {
        fun download(): IRequest<String>
        fun plain(): List<String>
        fun headers(map: Map<String, String>)
    }

    /**
     * Every method throws, so any test that reaches the service fails at once. The adapter factory
     * must decide from the type alone.
     */
    private val noService = object : IHttpService {
        override fun config(): IHttpService.IHttpConfig = throw UnsupportedOperationException()
        override fun <T> create(service: Class<T>): T = throw UnsupportedOperationException()
    }

    @Test
    fun requestAdapterServesOnlyIRequestReturnTypes() {
        val factory = HttpRequestAdapterFactory()
        val requestType = SampleApi::class.java.getMethod("download").genericReturnType
        val listType = SampleApi::class.java.getMethod("plain").genericReturnType
        // IRequest<String> gets an adapter, while List<String> gets null.
        val adapter = factory.createAdapter(requestType, emptyArray(), noService)
        assertNotNull(adapter)
        assertNull(factory.createAdapter(listType, emptyArray(), noService))
        // The request is handed back unchanged.
        val request = RequestImpl<String>().setUrl("http://localhost/x")
        @Suppress("UNCHECKED_CAST")
        assertSame(request, (adapter as HttpRequestAdapterFactory.RequestTypeAdapter).adapt(request))
    }

    @Test
    fun typeHelpersResolveMapBoundsAndResponseType() {
        val mapType = SampleApi::class.java.getMethod("headers", Map::class.java).genericParameterTypes[0]
        val raw = ClazzTypeUtils.getRawType(mapType)
        // getSupertype resolves Map<String, String> against Map, so the upper bounds of parameters
        // 0 and 1 are the key and value types.
        val supertype = ClazzTypeUtils.getSupertype(mapType, raw, Map::class.java) as ParameterizedType
        assertEquals(String::class.java, ClazzTypeUtils.getParameterUpperBound(0, supertype))
        assertEquals(String::class.java, ClazzTypeUtils.getParameterUpperBound(1, supertype))
        val requestType = SampleApi::class.java.getMethod("download").genericReturnType
        // getCallResponseType unwraps IRequest<String> to String.
        assertEquals(String::class.java, ClazzTypeUtils.getCallResponseType(requestType))
    }

    @Test(expected = IllegalArgumentException::class)
    fun serviceDeclarationsMustBeInterfaces() {
        // String is a class, not an interface, so validation throws IllegalArgumentException.
        ClazzTypeUtils.validateServiceInterface(String::class.java)
    }

    @Test
    fun progressBodyReportsCumulativeBytesOfTheWholeBody() {
        // 10,000 bytes cycling through 0 to 6, more than one 8192-byte okio segment.
        val content = ByteArray(10_000) { (it % 7).toByte() }
        val reports = mutableListOf<Pair<Long, Long>>()
        val body = ProgressRequestBody(RequestBody.create(MediaType.parse("application/octet-stream"), content),
            object : IProgressListener {
                override fun onProgress(total: Long, done: Long) {
                    reports.add(total to done)
                }
            })
        val sink = Buffer()
        body.writeTo(sink)
        assertEquals(10_000L, sink.size())
        // Each report pairs the total length with the bytes written so far. The last must be
        // 10,000 of 10,000.
        assertEquals(10_000L to 10_000L, reports.last())
        // Progress never goes backwards.
        assertEquals(reports.map { it.second }.sorted(), reports.map { it.second })
    }

    @Test
    fun connectTimeoutGivenInMillisecondsReachesTheClient() {
        // As VFlyApplication configures it: 10000 ms.
        HttpService().config().connectTimeout(10000, TimeUnit.MILLISECONDS).apply()
        // The unit is honoured: the shared client reports exactly 10,000 ms.
        assertEquals(10_000, HttpManager.mOkHttpClient.connectTimeoutMillis())
    }

    @Test
    fun cacheFlagInstallsTheCacheAndNotTheLogger() {
        RuntimeInfo.setAppContext(RuntimeEnvironment.getApplication())
        // init rebuilds the shared client from this service, after RuntimeInfo has been given the
        // app context above.
        HttpManager.init(HttpService().apply { cacheEnabled = true })
        assertNotNull(HttpManager.mOkHttpClient.cache())
        assertEquals(false, HttpManager.mOkHttpClient.interceptors().any { it is HttpLoggingInterceptor })
    }

    @Test
    fun requestHeadersKeepFirstPositionAndSkipNullValues() {
        val request = RequestImpl<String>()
        assertNull(request.getHeader("a"))
        // Re-adding a key replaces its value but keeps its first position, and a null value drops
        // the header.
        request.addHeader("a", "1").addHeader("b", null).addHeader("c", "3").addHeader("a", "9")
        // The order a, c shows insertion order survives the replacement.
        assertEquals(listOf("a" to "9", "c" to "3"), request.headers!!.toList())
        // Nothing attached yet: cancel answers false.
        assertEquals(false, request.cancel())
    }
}
