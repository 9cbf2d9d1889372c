package com.dralavo.storage.upload.gcs.request

import androidx.annotation.Keep

/**
 * 请求
 */
@Keep
data class GcsUploadRequest(
    /**
     * 1、 establishes a resumable session for the upload.
     * 2、 uploads the object data.
     */
    var uploadUrl: String? = null,
    /**
     * upload token
     */
    var token: String? = null,

    /**
     * object name
     */
    var objectName: String? = null,

    /**
     * 待上传的文件的路径
     */
    var uploadFilePath: String? = null,

    /**
     * Bucket Name
     */
    var bucketName: String? = null,

    /**
     * result domain
     */
    var domain: String? = null,

    /**
     * set server cache or not.
     */
    var cacheControl: String? = null,
) {

    /**
     * 步骤1：establishes a resumable session for the upload 需要的的url。
     */
    fun gcsResumableMateUrl(): String {
        // The bucket and object name are joined without URL-encoding, and a null one is written as
        // the text "null". For example, bucket "b" and name "x.mp4" give
        // ".../v1/b/b/o?uploadType=resumable&name=x.mp4".
        // The setting "vfly.server.url" (the local stand-in server of tests and the start command)
        // takes the place of the storage host.
        val server = System.getProperty("vfly.server.url")
        val base = if (server.isNullOrEmpty()) GCS_UPLOAD_BASE else server.trimEnd('/') + "/upload/storage/v1/b/"
        return base + "$bucketName" + "/o?uploadType=resumable&name=$objectName"
    }

    fun resultUrl(): String? = domain + objectName

    companion object {
        /**
         * GCS上传基本前缀
         */
        private const val GCS_UPLOAD_BASE = "https://storage.googleapis.com/upload/storage/v1/b/"
    }
}
