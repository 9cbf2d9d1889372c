package f.r.w.post

import com.dralavo.velrenix.post.bean.CustomTmpPostResult

/**
 * 发布进度的回调接口，由 CustomTmpPostService 发布模板时回调
 */
interface PostProgressListener {

    /**
     * 发布模板的进度
     */
    fun onCustomProgress(progress: Float)

    /**
     * 发布 bgVideo 所走的步骤，返回 [progress] 是一个进度
     */
    fun onBgVideoProgress(progress: Float)

    /**
     * 发布结果的回调
     */
    fun onPostSuccess(postResult: CustomTmpPostResult)
}
