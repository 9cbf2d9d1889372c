/*
 * Serializable snapshot of a recording session, carried through intents and saved state. state
 * holds a RecordState ordinal, and replaceIndex uses IDLE_INDEX when nothing is being replaced.
 */
package com.yy.bi.videoeditor.record

import java.io.Serializable

class EffectRecordData : Serializable {
    var durationList: FloatArray? = null

    var firstFrameList: ArrayList<String>? = null

    var index = 0

    var replaceIndex = IDLE_INDEX

    var shadowList: ArrayList<String>? = null

    var state = 0

    var videoList: ArrayList<String>? = null

    companion object {
        const val IDLE_INDEX: Int = -1
    }
}
