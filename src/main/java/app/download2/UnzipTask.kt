/*
 * Unzips a downloaded archive into a target directory and reports progress through a
 * ProgressCallback. start can empty the directory first. It then either reports a cancellation
 * error, or sends one result before extraction and a second with progress 1f after it, then
 * completes. cancel only sets a flag, which start reads once, after the cleanup step.
 */
package app.download2

import app.common.rx.ProgressUploadTask
import app.common.rx.ProgressUploadTask.ProgressCallback
import app.media.util.FileUtils
import app.venus.model.VenusResult
import com.dralavo.storage.downloader.RequestException
import java.io.File

/**
 * @Description 解压任务：把 zip 解压到目标目录
 */
class UnzipTask(
    var zipFilePath: String,
    var venusFileDir: String,
    var venusType: String,
    var url: String,
    var progress: Float = 0f,
    var clearDirFirst: Boolean = true
) : ProgressUploadTask<VenusResult> {

    private var listener: ProgressCallback<VenusResult>? = null
    /**
     * Volatile so that a cancel made on another thread is visible to the thread running start.
     */
    @Volatile
    private var canceled = false

    fun isCanceled() = canceled

    override fun start(callback: ProgressCallback<VenusResult>?) {
        listener = callback
        if (clearDirFirst) {
            try {
                val dir = File(venusFileDir)
                if (dir.exists()) {
                    if (dir.isDirectory)
                        dir.listFiles()?.let {
                            it.forEach {
                                // Entries whose path contains .nomedia are kept, and everything
                                // else in the directory is deleted.
                                if (!it.absolutePath.contains(".nomedia")) {
                                    FileUtils.deleteFile(it)
                                }
                            }
                        }
                    else {
                        // A plain file at the target path is deleted.
                        dir.delete()
                    }
                }
            } catch (ignore: Exception) {
            }
        }
        // Checked only once, after cleanup, so a cancel that arrives during extraction does not
        // stop the unzip.
        if (isCanceled()) {
            listener?.onError(
                RequestException(
                    -10006,
                    "Canceled"
                )
            )
        } else {
            listener?.onNext(VenusResult(zipFilePath, venusFileDir, venusType, url, 4,progress))
            try {
                ZipUtils.unzip(zipFilePath, venusFileDir)
                // The field reads 1f after success. If unzip throws, it keeps its earlier value
                // and the error is passed to onError.
                progress = 1f
                listener?.onNext(VenusResult(zipFilePath, venusFileDir, venusType, url, 6,1f))
                listener?.onComplete()
            } catch (e: Exception) {
                listener?.onError(RequestException.transformException(e))
            }
        }
    }

    override fun cancel() {
        canceled = true
    }
}
