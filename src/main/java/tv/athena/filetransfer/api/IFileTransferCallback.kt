package tv.athena.filetransfer.api

/**
 * The caller's view of one transfer (one url), as ClientMessageManager reports the replies of the
 * transfer process: started or paused, progress in percent, the server's answer, a failure with
 * its code, or cancellation.
 */
interface IFileTransferCallback {
    fun onStart()

    fun onProgress(percent: Int)

    /** The server's answer to an upload, or the path of the downloaded file. */
    fun onSuccess(jsonString: String)

    fun onFailure(errorCode: Int, errorInfo: String)

    fun onCanceled()
}
