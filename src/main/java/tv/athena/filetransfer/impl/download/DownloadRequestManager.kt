package tv.athena.filetransfer.impl.download

import app.transfer.callback.FileRequestApi
import app.transfer.callback.TransferResultListener
import app.transfer.model.FileTransferTask
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.util.concurrent.ConcurrentHashMap
import tv.athena.core.axis.Axis
import tv.athena.filetransfer.impl.util.WellatoRepoprt
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback
import tv.athena.http.exception.HttpException

/**
 * Runs the downloads of the transfer process: GETs each task's url through the app's HTTP service
 * (FileRequestApi) and saves the body as downloadInfo.filePath/fileName, reporting progress in
 * percent, then the saved file's path or an error, to [callback]. A download that supports
 * resuming (isContinuing) and already has bytes on disk asks for the rest with a Range header.
 */
internal class DownloadRequestManager(private val callback: TransferResultListener) {

    private val running = ConcurrentHashMap<String, IRequest<InputStream>>()

    /** Starts the task's download; false when it has no downloadInfo or no HTTP service is registered. */
    fun start(task: FileTransferTask): Boolean {
        val info = task.downloadInfo ?: return false
        val api = Axis.getService(IHttpService::class.java)?.create(FileRequestApi::class.java) ?: return false
        val target = File(info.filePath, info.fileName)
        val saved = if (info.isContinuing && target.isFile) target.length() else 0L
        val request = if (saved > 0) api.downloadFileRange(info.url, "bytes=$saved-") else api.downloadFile(info.url)
        running[info.url] = request
        WellatoRepoprt.reportStartTask(true)
        request.enqueue(object : ICallback<InputStream> {
            override fun onResponse(response: IResponse<InputStream>) {
                try {
                    // 206 carries the rest of the file, appended to the saved bytes; 200 the whole file.
                    val append = saved > 0 && response.code() == HttpURLConnection.HTTP_PARTIAL
                    val length = response.header("content-length")?.toLongOrNull() ?: -1L
                    save(info.url, response.result ?: throw IOException("empty response body"), target,
                        if (append) saved else 0L, if (length < 0) -1L else length + if (append) saved else 0L)
                    callback.onSuccess(info.url, target.absolutePath)
                    WellatoRepoprt.reportTaskSuc(true)
                } catch (e: IOException) {
                    if (!request.isCanceled) {
                        callback.onError(info.url, e.message ?: "download failed")
                        WellatoRepoprt.reportTaskFai(true)
                    }
                } finally {
                    running.remove(info.url)
                }
            }

            override fun onFailure(request: IRequest<InputStream>, error: Throwable?) {
                running.remove(info.url)
                // A cancelled (or paused) request is reported by TransferCenter, not as an error.
                if (request.isCanceled) return
                val message = if (error is HttpException) "HTTP ${error.code} ${error.message}" else error?.message
                callback.onError(info.url, message ?: "network failure")
                WellatoRepoprt.reportTaskFai(true)
            }
        })
        return true
    }

    private fun save(url: String, body: InputStream, target: File, start: Long, total: Long) {
        target.parentFile?.mkdirs()
        var done = start
        var reported = -1
        body.use { input ->
            FileOutputStream(target, start > 0).use { out ->
                val buffer = ByteArray(8192)
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    out.write(buffer, 0, n)
                    done += n
                    if (total > 0) {
                        val percent = (done * 100 / total).toInt()
                        if (percent != reported) {
                            reported = percent
                            callback.onProgress(url, percent)
                        }
                    }
                }
            }
        }
    }

    /** Cancels the running request of the task; true if one was running and is now cancelled. */
    fun cancel(task: FileTransferTask): Boolean = running.remove(task.url)?.cancel() ?: false

    fun deleteFile(filePath: String?, fileName: String?) {
        if (filePath != null && fileName != null) {
            File(filePath, fileName).delete()
        }
    }
}
