package app.remoteconfig

import android.content.Context
import app.ad.GpAdIdConfig
import com.dralavo.config.callback.ConfigChangeCallback
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.env.EnvConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.ai.fly.base.service.CommonService
import com.sun.net.httpserver.HttpServer
import okhttp3.Request
import tv.athena.core.axis.Axis
import java.net.InetSocketAddress

/**
 * Remote config as the app fetches it at start (RemoteConfigCenter.init): the fetched values
 * reach the keys' listeners and the callers that read them, here the ad unit ids and the host
 * rewrites ("ip_map") of the app's HTTP client.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {

    @After
    fun noValues() {
        FirebaseRemoteConfig.setValuesForTest(null)
    }

    private fun fetch() = RemoteConfigCenter.init(object : EnvConfig {
        override fun isDebug() = true
        override fun getBuildTime() = 0L
        override fun getContext(): Context = RuntimeEnvironment.getApplication()
    })

    @Test
    fun fetchedValuesReachListenersAndTheAdIds() {
        var heard: String? = null
        RemoteConfigCenter.addListener("speed_up_config", object : ConfigChangeCallback {
            override fun keyChanged(value: String) {
                heard = value
            }
        })
        FirebaseRemoteConfig.setValuesForTest(mapOf(
            "speed_up_config" to "on",
            "gpAdmobIds" to """{"materialRewardedAdIdV2":"remote-rewarded","materialEditBottomAdId":"remote-bottom"}"""))
        fetch()
        assertEquals("on", heard)
        assertEquals("remote-rewarded", GpAdIdConfig.getAdmobIds()?.materialRewardedAdIdV2)
        // A key the project does not hand out keeps the caller's default.
        assertEquals("dflt", RemoteConfigCenter.getString("no_such_key", "dflt"))
    }

    /** The "ip_map" sends the app's requests for a host to the address it names (HostInterceptor). */
    @Test
    fun aFetchedIpMapSendsTheAppsRequestsToTheMappedAddress() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/ping") { ex ->
            val body = "pong".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            FirebaseRemoteConfig.setValuesForTest(mapOf("ip_map" to """{"cdn.example.invalid":"127.0.0.1:${server.address.port}"}"""))
            fetch()
            val client = Axis.getService(CommonService::class.java)!!.getCommonOkHttpClient()
            val answer = client.newCall(Request.Builder().url("http://cdn.example.invalid/ping").build()).execute()
                .use { it.body()!!.string() }
            assertEquals("pong", answer)
        } finally {
            server.stop(0)
        }
    }
}
