package com.bi.musicstore.music

/**
 * Receives the outcome of IMusicService.uploadFile: progress, success with the local path and URL,
 * or failure with a code.
 */
interface MSUploadListener {

    /**
     * 上传过程中，是否点击了取消
     */
    fun isCancel(): Boolean

    /**
     * 上传成功
     */
    fun onSuccess(localPath: String, url: String)

    /**
     * 上传失败
     */
    fun onFailed(code: Int, result: String?, ex: Throwable?)

    /**
     * 上传进度
     */
    fun onProgress(percent: Float)
}
