/*
 * Callback contract for a pro-edit post: two progress callbacks take a fraction from 0 to 1.0, and
 * a final callback carries the ProEditPostResult.
 */
package com.ai.material.pro.post

import com.ai.material.pro.post.bean.ProEditPostResult

interface ProEditPostListener {
    /**
     * 制作进度
     *@param progress  0～1.0
     */
    fun onProEditPostProgress(progress: Float)

    /**
     * 制作进度
     *@param progress  0～1.0
     */
    fun onMaterialPostProgress(progress: Float)

    /**
     * 结果回调
     */
    fun onProEditPostResult(result: ProEditPostResult)
}
