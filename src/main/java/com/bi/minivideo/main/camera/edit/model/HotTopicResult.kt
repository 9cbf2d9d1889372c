/*
 * Top level of a hot-topic reply: a status code and the topic list.
 */
package com.bi.minivideo.main.camera.edit.model

import com.yy.mobile.util.DontProguardClass

@DontProguardClass
data class HotTopicResult(
    val code: Int,
    val data: HotTopicResultList
)
