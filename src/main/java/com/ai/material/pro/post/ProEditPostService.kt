/*
 * Contract for uploading pro-edit material: it takes the post parameters and an optional progress
 * consumer, and returns a nullable Observable of the upload result.
 */
package com.ai.material.pro.post

import com.ai.material.pro.bean.ProMaterialPostParam
import com.ai.material.pro.post.bean.ProMaterialUploadResult
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import tv.athena.annotation.ProguardKeepClass

@ProguardKeepClass
interface ProEditPostService {

    /**
     * 高级制作上传
     */
    fun uploadProEditMaterial(
        postParam: ProMaterialPostParam,
        progressListener: Consumer<Float>?,
    ): Observable<ProMaterialUploadResult>?

}
