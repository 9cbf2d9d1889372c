/*
 * Holds only the path of an effect video.
 */
package com.ai.material.videoeditor3.timeline

import androidx.annotation.Keep

@Keep
data class EffectVideoParam(val path: String) {

}
