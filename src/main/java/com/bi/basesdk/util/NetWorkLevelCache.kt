/*
 * Persists the last measured video download speed in shared preferences, keyed per network: the
 * Wi-Fi SSID when on Wi-Fi, otherwise a mobile-network prefix plus the login key, each followed by
 * the cache type. The object subscribes to network events so the key is rebuilt whenever
 * connectivity changes, and reads and writes use whatever key is current at the time of the call.
 */
package com.bi.basesdk.util

import android.content.Context
import android.net.wifi.WifiManager
import app.core.naming.NetworkState
import app.user.login.state.LoginStatus
import com.bi.basesdk.netmonitor.NetWorkEvent
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.pref.CommonPref
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.util.RuntimeInfo

object NetWorkLevelCache {

    private var networkKey: String = ""
    private var cacheType: String = "video"
    /**
     * Declared before the init block, so it is already set when init builds the first key.
     */
    private var isWifiConnected: Boolean = NetworkState.isWifi(RuntimeInfo.getAppContext())

    init {
        refreshNetworkKey()
        Sly.subscribe(this)
    }

    fun getVideoSpeedCache(): Long {
        val speed = CommonPref.instance().getLong(networkKey + cacheType)
        MLog.info("NetWorkLevelCache", "getVideoSpeedCache :$speed")
        return speed
    }

    fun refreshNetworkKey() {
        networkKey = if (isWifiConnected) {
            (BasicConfig.getInstance()
                    .appContext
                    .applicationContext
                    .getSystemService(Context.WIFI_SERVICE) as WifiManager)
                    .connectionInfo
                    .ssid
        } else {
            "biugo_mobile_net_" + LoginStatus.getLoginKey()
        }
    }

    fun updateVideoSpeedCache(speed: Long) {
        MLog.info("NetWorkLevelCache", "updateVideoSpeedCache :$speed")
        CommonPref.instance().putLong(networkKey + cacheType, speed)
    }

    @MessageBinding
    fun onNetworkEvent(event: NetWorkEvent) {
        isWifiConnected = event.isAvailable && event.isWifi

        refreshNetworkKey()
    }
}
