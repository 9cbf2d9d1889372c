/*
 * Holds what one OSS upload needs, including the client and the URL returned in results.
 */
package app.upload.aliyun

import com.alibaba.sdk.android.oss.OSS

data class AliyunUploadRequest(
    val url: String,
    val objectName: String,
    val uploadFilePath: String,
    val bucketName: String,
    val oss: OSS
)
