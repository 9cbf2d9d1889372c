/*
 * Upload state: file path, URL, completion flag and byte counts.
 */
package app.upload.log

data class UploadResult(
        val filePath: String?,
        val url: String?,
        val complete: Boolean = true,
        val currSize:Long = 0,
        val totalSize:Long = 0
)
