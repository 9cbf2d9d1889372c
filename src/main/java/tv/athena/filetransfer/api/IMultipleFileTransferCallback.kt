package tv.athena.filetransfer.api

/**
 * Progress of a batch of downloads (see DownloadRecords): each url's outcome, then onComplete once
 * no url is left, with the urls that failed.
 */
interface IMultipleFileTransferCallback {
    fun onProgress(url: String, percent: Int)

    fun onSuccess(url: String, filePath: String)

    fun onFailure(url: String, errorCode: Int, errorInfo: String)

    fun onComplete(allSucceeded: Boolean, failedUrls: List<String>)
}
