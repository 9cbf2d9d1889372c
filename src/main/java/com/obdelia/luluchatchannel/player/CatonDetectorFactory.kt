/*
 * Keeps one shared detector per numeric id in a companion map, creating it on first lookup and
 * dropping it on removal. Each detector holds two lists of long values, and the result holder
 * formats its average and timestamp fields as text.
 */
package com.obdelia.luluchatchannel.player

import android.util.Log
import androidx.annotation.Keep

class CatonDetectorFactory {

    companion object {
        val instance = CatonDetectorFactory()
        /**
         * This map lives in the companion, so every factory object shares it, not only instance.
         */
        var detectors: MutableMap<Long, CatonDetector> = HashMap()
    }

    fun getCatonDetector(id: Long): CatonDetector? {
        Log.i("CatonDetectorFactory", "getCatonDetector id =$id")
        // A missing id gets a new detector that is stored before it is returned, so the result is
        // never null despite the nullable type.
        return if (detectors[id] != null) detectors[id] else CatonDetector().apply {
            detectors[id] = this
        }
    }

    fun removeCatonDetector(id: Long) {
        // An absent id returns early, which leaves the map as it was.
        if (detectors[id] == null) {
            return
        }
        detectors.remove(id)
    }

    class CatonDetector {
        val buffers = CatonBuffers()
    }

    class CatonBuffers {
        val suddenRises = ArrayList<Long>()
        val rateBufferingTimes = ArrayList<Long>()
    }

    @Keep
    class BitrateLevelBean(var bitRateLevel: Long, var speedLevel: Long)

    class CatonResult {
        var avgCartonTime = 0
        var avgSpeed = 0L
        var catonTimeStamp = 0L

        override fun toString(): String {
            return "CatonResultBean{" +
                    "avgCartonTime=" + avgCartonTime +
                    ", avgSpeed=" + avgSpeed +
                    ", catonTimeStamp=" + catonTimeStamp +
                    '}'
        }
    }
}
