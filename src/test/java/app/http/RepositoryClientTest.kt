/*
 * Tests the OkHttp and Retrofit client built by DefaultRepository and AltClientRepository against
 * a StubServer started fresh for each test. Two small repositories wrap IndexApi. The header tests
 * send a raw OkHttp call through okHttpClient and inspect the request as it finally left the
 * interceptors. The error tests go through the Retrofit api. The metrics listener's results are
 * read from ShadowLog under its tag. The default time zone, which one test changes, is restored
 * after every test.
 */
package app.http

import android.app.Application
import com.bi.basesdk.http.HttpResult
import com.yy.mobile.config.BasicConfig
import com.bi.basesdk.http.exception.ServerException
import java.io.File
import java.net.ConnectException
import java.net.ServerSocket
import java.util.TimeZone
import io.reactivex.Observable
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import retrofit2.HttpException
import retrofit2.http.GET
import retrofit2.http.Query
import stubserver.StubServer
import tv.athena.util.RuntimeInfo

/**
 * The API repositories' client (BaseDataRepository/DefaultRepository): the header and common-param
 * interceptors on every request, the result-code check, and the metrics listener's error codes,
 * against the localhost stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RepositoryClientTest {

    interface IndexApi {
        /**
         * Every call goes to index.php with the route in the r query parameter.
         */
        @GET("index.php")
        fun call(@Query("r") route: String): Observable<HttpResult<Any>>
    }

    class IndexRepository : DefaultRepository<IndexApi>(false) {
        override fun getType(): Class<IndexApi> = IndexApi::class.java
    }

    class AltRepository : AltClientRepository<IndexApi>() {
        override fun getEnvHost(): EnvHost = EnvConfig.getDefaultHost()
        override fun getType(): Class<IndexApi> = IndexApi::class.java
    }

    private lateinit var server: StubServer
    /**
     * Captured when the test instance is built, so tearDown can undo the change made by the header
     * test.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun setUp() {
        // Both context holders are filled before any repository is built in a test.
        RuntimeInfo.setAppContext(RuntimeEnvironment.getApplication())
        BasicConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication())
        // A new server per test, so setFailing in one test cannot reach another.
        server = StubServer(File(javaClass.getResource("/stubserver/catalogue.json")!!.toURI()))
        server.start()
    }

    @After
    fun tearDown() {
        server.stop()
        TimeZone.setDefault(zone)
    }

    private fun metricsLines() = ShadowLog.getLogsForTag("MetricsMonitorListener").map { it.msg }

    @Test
    fun requestsCarryTheHeaderAndCommonParams() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"))
        val client = IndexRepository().okHttpClient
        val request = Request.Builder().url(server.baseUrl() + "/index.php?r=vfly/getSearchHotWords").build()
        // response.request() is the request after the interceptors ran, so the headers they added
        // are visible. use closes the response.
        val sent = client.newCall(request).execute().use { it.request() }
        assertEquals("US", sent.header("X-server-country"))
        assertEquals("0", sent.header("X-uid")) // signed out
        assertNotNull(sent.header("X-version"))
        assertNull(sent.header("X-testonly"))
        assertEquals("itouchand", sent.header("compAppid"))
        assertEquals("1", sent.header("stype"))
        // The alias is the zone name up to its colon.
        assertEquals("GMT+08:00", sent.header("timeZone"))
        assertEquals("GMT+08", sent.header("timeZoneAlias"))
        // The metrics listener reports the call with the trace id the request went out with.
        val traceId = sent.header("X-traceid")!!
        // The metrics line for this call must also carry code 0 and HTTP status 200.
        assertTrue(metricsLines().any { it.contains("traceId=$traceId") && it.contains("code=0,") && it.contains("httpCode=200") })
    }

    @Test
    fun altHostRequestsCarryTheDwIdentityHeaders() {
        val app = RuntimeEnvironment.getApplication()
        val request = Request.Builder().url(server.baseUrl() + "/index.php?r=vfly/getSearchHotWords")
            .header("Dw-Ua", "caller's own").build()
        val sent = AltRepository().okHttpClient.newCall(request).execute().use { it.request() }
        // The app's user agent replaces one the caller set.
        assertEquals(listOf(AppInfo2.getFullInfo()), sent.headers("Dw-Ua"))
        // Dw-Uid is 0 while signed out, like X-uid.
        assertEquals("0", sent.header("Dw-Uid"))
        assertEquals(app.packageName, sent.header("Dw-Pkg"))
        // Dw-State must equal what AppInfo2.getRequestParams() returns when the test reads it.
        assertEquals(AppInfo2.getRequestParams(), sent.header("Dw-State"))
        // These clients add no query parameters.
        assertNull(sent.url().queryParameter("os"))
    }

    @Test
    fun aNonZeroResultCodeIsAServerError() {
        val repo = IndexRepository()
        // The trailing slash matters because Retrofit rejects a base URL that does not end in /.
        repo.createApi(server.baseUrl() + "/")
        // The server's reply carries result code 1, and wrapResultCheck turns it into a
        // ServerException holding that code. errors().single() requires exactly one error by the
        // time test() returns.
        val error = repo.wrapResultCheck(repo.api.call("vfly/getSearchHotWords")).test().errors().single()
        assertEquals(1, (error as ServerException).code)
    }

    @Test
    fun aFailingServerReachesTheCallerAndIsReportedWithItsStatus() {
        val repo = IndexRepository()
        repo.createApi(server.baseUrl() + "/")
        server.setFailing(true)
        // Without wrapResultCheck, the raw HttpException reaches the caller with the 500 status.
        val error = repo.api.call("vfly/getSearchHotWords").test().errors().single()
        assertEquals(500, (error as HttpException).code())
        assertTrue(metricsLines().any { it.contains("code=500") })
        // No success line may be logged for the failed call.
        assertFalse(metricsLines().any { it.contains("code=0,") })
    }

    @Test
    fun anUnreachableServerIsReportedAsASocketError() {
        // Binding port 0 and closing the socket yields a local port with nothing listening, so the
        // connect is refused.
        val port = ServerSocket(0).use { it.localPort }
        val repo = IndexRepository()
        repo.createApi("http://127.0.0.1:$port/")
        val error = repo.api.call("vfly/getSearchHotWords").test().errors().single()
        assertTrue(error is ConnectException)
        // The listener logs a refused connection as code -10.
        assertTrue(metricsLines().any { it.contains("code=-10") })
    }
}
