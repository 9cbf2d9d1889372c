/*
 * Forwards one download's success, progress and failure to DownloadRecords under its URL, and
 * ignores start and cancel events. On success the JSON string is recorded as the file path.
 * downloadInfo and records must be set before any event arrives.
 */
package app.transfer.service

import app.sdk.transfer.service.records.DownloadRecords
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.IFileTransferCallback

internal class DownloadCallback : IFileTransferCallback {

    lateinit var downloadInfo: DownloadInfo

    lateinit var records: DownloadRecords

    override fun onSuccess(jsonString: String) {
        records.completeDownload(downloadInfo.url, jsonString)
    }

    override fun onProgress(percent: Int) {
        records.updateProgress(downloadInfo.url, percent)
    }

    override fun onCanceled() {
    }

    override fun onStart() {
    }

    override fun onFailure(errorCode: Int, errorInfo: String) {
        records.failDownload(downloadInfo.url, errorCode, errorInfo)
    }
}
