/*
 * Carries the outcome and upload progress of posting an edited result. It extends Exception, so a
 * failure can be thrown along with its code and server message, and reset restores every field to
 * its default for reuse.
 */
package com.ai.material.pro.post.bean

import com.ai.fly.base.wup.VF.MomentWrap
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

data class ProEditPostResult(
    var resultCode: Int = 0,
    var tmpPostServerCode: Int = 0,
    var tmpPostServerMsg: String? = null,
    var bgVideoPostProgress: Float = 0f,
    var customTmpPostProgress: Float = 0f,
    var momentWrap: MomentWrap? = null,
) : Exception() {
    fun reset() {
        resultCode = 0
        tmpPostServerCode = 0
        tmpPostServerMsg = null
        bgVideoPostProgress = 0f
        customTmpPostProgress = 0f
        momentWrap = null
    }

    /**
     * With SOURCE retention this is only a marker in source, and the codes below are plain Int
     * constants.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ResultCode {
        /**
         * Errors are negative odd numbers, success is 1, and in-progress states run from 2 to 4.
         */
        companion object {
            const val SUCCESS = 1
            const val ERROR_PRO_MATERIAL_LOCAL_PATH = -1
            const val ERROR_PRO_MATERIAL_UPLOAD = -3
            const val ERROR_PRO_MATERIAL_ID = -5
            const val ERROR_TMP_VIDEO_LOCAL_PATH = -7
            const val ERROR_TMP_VIDEO_UPLOAD = -9
            const val ERROR_TMP_VIDEO_POST = -11

            const val WAIT_BG_VIDEO_ID = 0x02
            const val PRO_MATERIAL_UPLOADING = 0x03
            const val RESULT_VIDEO_UPLOADING = 0x04
        }
    }
}
