/*
 * Holds a background video post's result code, server code and message; extending Exception lets
 * the same object be thrown or returned.
 */
package com.dralavo.velrenix.post.bean

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

data class BgVideoPostResult(
        var resultCode: Int = 0 ,
        var tmpPostServerCode: Int = 0 ,
        var tmpPostServerMsg: String? = null
) : Exception() {
    @Retention (AnnotationRetention.SOURCE)
    annotation class PostResultTag {
        object PostResultTagHolder
    }
}
