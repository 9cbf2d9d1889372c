/*
 * Returns a sampled download speed. When the sampler has nothing positive it falls back to the
 * speed cached for the current network, and it saves each positive sample to that cache.
 */
package com.bi.basesdk.util.downloadspeed

import app.core.naming.speed.SpeedSampler
import com.bi.basesdk.netmonitor.NetWorkEvent
import com.bi.basesdk.util.NetWorkLevelCache
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly

object DownloadSpeedMonitor {

    var sampler = SpeedSampler(3000)
    private val sammpler = SpeedSampler(1000)

    init {
        Sly.subscribe(this)
    }

    // 取过去3s内的平均速度。
    fun getDownloadSpeed(): Long {
        val speed = sampler.sample(0.5f)
        if (speed <= 0) {
            return NetWorkLevelCache.getVideoSpeedCache()
        } else {
            NetWorkLevelCache.updateVideoSpeedCache(speed)
            return speed
        }
    }

    @MessageBinding
    fun onNetworkChanged(event: NetWorkEvent) {
        // Clears the samples on error or disconnect so readings from the lost connection do not
        // carry over.
        if (event.isToError || event.isToDisConnect) {
            sampler.reset()
        }
    }
}
