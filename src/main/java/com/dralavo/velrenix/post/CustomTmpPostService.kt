/*
 * Declares two upload operations, one for custom template posts and one for background video
 * posts. Each returns a nullable Observable of its own result type.
 */
package com.dralavo.velrenix.post

import com.dralavo.velrenix.post.bean.CustomTmpPostParam
import com.dralavo.velrenix.post.bean.CustomTmpPostResult

import app.template.bgvideo.BgVideoPostParam
import app.bgcategory.bean.BgVideoResponse
import f.r.w.post.PostProgressListener

import io.reactivex.Observable
import io.reactivex.functions.Consumer

import tv.athena.annotation.ProguardKeepClass

@ProguardKeepClass
interface CustomTmpPostService {
    /**
     * The listener may be null; postBgVideo takes a Float Consumer instead of a
     * PostProgressListener.
     */
    fun postCustomTmp(postParam: CustomTmpPostParam,
                      listener: PostProgressListener?)
            : Observable<CustomTmpPostResult>?

    fun postBgVideo(postParam: BgVideoPostParam,
                    listener: Consumer<Float>?)
            : Observable<BgVideoResponse>?
}
