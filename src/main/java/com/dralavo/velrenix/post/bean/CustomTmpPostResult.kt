/*
 * Holds a post's result and server codes, server message, two upload progress values and an
 * optional MomentWrap in mutable fields; extending Exception lets it be thrown too.
 */
package com.dralavo.velrenix.post.bean

import com.ai.fly.base.wup.VF.MomentWrap
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

data class CustomTmpPostResult(
        var resultCode: Int = 0 ,
        var tmpPostServerCode: Int = 0 ,
        var tmpPostServerMsg: String? = null ,

        // 背景视频上传进度
        var bgVideoPostProgress: Float = 0f ,
        var customTmpPostProgress: Float = 0f ,
        var momentWrap: MomentWrap? = null


) : Exception() {
    /**
     * Sets every field back to its constructor default so the instance can be reused.
     */
    fun reset() {
        resultCode = 0
        tmpPostServerCode = 0
        tmpPostServerMsg = null
        bgVideoPostProgress = 0f
        customTmpPostProgress = 0f
        momentWrap = null
    }

    @Retention (AnnotationRetention.SOURCE)
    annotation class CustomPostResultTag {
        object PostResultTagHolder
    }
}
