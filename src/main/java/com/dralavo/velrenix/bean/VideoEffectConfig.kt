/*
 * Mutable, Keep-annotated holder for a video path, start/end times and an audio flag.
 */
package com.dralavo.velrenix.bean

import androidx.annotation.Keep

@Keep
class VideoEffectConfig {
    var videoPath: String? = null
    var startTime: Long = 0
    var endTime: Long = 0
    var audioEnable: Boolean = false
}
