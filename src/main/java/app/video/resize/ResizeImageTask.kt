/*
 * Resizes images on worker threads. Each ResizeRunnable reads a MediaResizeConfig, writes one
 * resized file and reports onSuccess or onFailure to its ResizeListener. ResizeTaskListener turns
 * those per-image results into BatchListener progress, completion or error events, and on error
 * cancelPending pulls queued runnables out of executor. executor, completedCount and pendingTasks
 * are lateinit and must be assigned before any listener or cancelPending runs.
 */
package app.video.resize

import android.graphics.Bitmap
import app.core.util.ImageUtil
import java.io.File
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicInteger

class ResizeImageTask constructor() {

    companion object {
        internal val TAG = "ResizeImageTask"

        /**
         * Feeds the clamp below. With 8 processors, min(7, 4) = 4 and then max(2, 4) = 4. With 2
         * processors, min(1, 4) = 1, which is raised to 2.
         */
        private val CPU_COUNT = Runtime.getRuntime().availableProcessors()

        // built once but never handed to the executor
        private val CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4))
        private const val MAXIMUM_POOL_SIZE = 128
        /**
         * Bounded queue; at most 128 runnables can wait in it at once.
         */
        private val sPoolWorkQueue: BlockingQueue<Runnable> =
            LinkedBlockingQueue(MAXIMUM_POOL_SIZE)
        private val sThreadFactory = object : ThreadFactory {
            // The counter is shared by every thread this factory makes, so thread names run
            // AsyncTask #1, #2 and so on.
            private val mCount = AtomicInteger(1)
            override fun newThread(runnable: Runnable): Thread =
                Thread(runnable, "AsyncTask #${mCount.getAndIncrement()}")
        }
    }

    /**
     * The lateinit fields must be set before run. listener may be null, in which case outcomes are
     * not reported.
     */
    class ResizeRunnable : Runnable {
        lateinit var sourcePath: String
        lateinit var destPath: String
        lateinit var config: MediaResizeConfig
        var listener: ResizeListener? = null

        override fun run() {
            var failed = false
            try {
                try {
                    // A destPath with no parent directory gives a null parentFile, and the
                    // resulting exception is reported through onFailure.
                    val parent = File(destPath).parentFile
                    if (parent.exists().not()) {
                        parent.mkdirs()
                    }

                    val format = config.outputImageType
                    // 720P and 540P honour outputImageType, writing PNG only for OUTPUT_FORMAT_PNG
                    // and JPEG otherwise; for example, 540P with format 4 calls
                    // resizeToPng(sourcePath, destPath, 540). FULL ignores outputImageType, keeps
                    // the source's detected format and passes 1080.
                    when (config.resizeQuality) {
                        MediaResizeConfig.RESIZE_QUALITY_720P -> {
                            if (format == MediaResizeConfig.OUTPUT_FORMAT_PNG) {
                                ImageUtil.resizeToPng(
                                    sourcePath,
                                    destPath,
                                    720
                                )
                            } else {
                                ImageUtil.resizeToJpeg(
                                    sourcePath,
                                    destPath,
                                    720
                                )
                            }
                        }
                        MediaResizeConfig.RESIZE_QUALITY_540P -> {
                            if (format == MediaResizeConfig.OUTPUT_FORMAT_PNG) {
                                ImageUtil.resizeToPng(
                                    sourcePath,
                                    destPath,
                                    540
                                )
                            } else {
                                ImageUtil.resizeToJpeg(
                                    sourcePath,
                                    destPath,
                                    540
                                )
                            }
                        }
                        MediaResizeConfig.RESIZE_QUALITY_FULL -> {
                            val imageFormat = ImageUtil.imageFormat(sourcePath)
                            if (imageFormat == Bitmap.CompressFormat.PNG) {
                                ImageUtil.resizeToPng(
                                    sourcePath,
                                    destPath,
                                    1080
                                )
                            } else {
                                ImageUtil.resizeToJpeg(
                                    sourcePath,
                                    destPath,
                                    1080
                                )
                            }
                        }
                        else -> throw IllegalArgumentException(
                            "wrong resizeQuality params.only 540p or 720p supprot"
                        )
                    }
                } catch (e: Exception) {
                    // Any exception, including the unsupported-quality one, marks the run as
                    // failed; a null message is passed on as the text null.
                    failed = true
                    listener?.onFailure(e.message.toString())
                }
            } finally {
                // reported only when no failure was reported
                if (!failed) {
                    listener?.onSuccess()
                }
            }
        }
    }

    /**
     * Batch-level events, which ResizeTaskListener raises on the main thread from the per-image
     * results.
     */
    interface BatchListener {
        fun onProgress(finished: Int, total: Int)

        fun onBatchComplete(paths: List<String>)

        fun onBatchError(errorMsg: String?)
    }

    /**
     * Per-image outcome reported by ResizeRunnable.run.
     */
    interface ResizeListener {
        fun onSuccess()

        fun onFailure(errorMsg: String?)
    }

    lateinit var executor: ThreadPoolExecutor
    lateinit var completedCount: AtomicInteger
    lateinit var pendingTasks: ArrayList<Runnable>

    /**
     * ThreadPoolExecutor.remove only drops runnables still waiting in the queue; images already
     * being resized keep running and still report their results.
     */
    fun cancelPending() {
        for (task in pendingTasks) {
            executor.remove(task)
        }
    }
}
