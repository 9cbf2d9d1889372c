package app.transfer.model

import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.UploadInfo

/**
 * @Description 上传下载任务对象
 */
internal data class FileTransferTask(
    val url: String,
    var status: Int = 0,
    val type: Int = 0,
    val downloadInfo: DownloadInfo? = null,
    val uploadInfo: UploadInfo? = null
)
