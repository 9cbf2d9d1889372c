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

/**
 * J119: remote config as the app fetches it at start (RemoteConfigCenter.init): the fetched values
 * reach the keys' listeners and the callers that read them, here the ad unit ids.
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
}
