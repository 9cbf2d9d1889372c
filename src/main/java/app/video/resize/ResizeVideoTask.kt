/*
 * Scales a source video so its shorter side is 540, 720 or 1080 pixels and writes the result to a
 * numbered file in a draft directory. The work is exposed as a cold Observable that emits the
 * output path once and then completes. The companion helpers let the stream operators in this
 * package build paths and tasks from a task instance. Inside the Observable, the source size and
 * rotation are read first and the target size is derived. Then either the transcoder runs and
 * reports back through its listener, or the file is copied unchanged.
 */
package app.video.resize

import android.media.MediaMetadataRetriever
import com.bi.minivideo.main.camera.localvideo.multiclip.MultiClipVideoInfo
import com.yy.mobile.util.VersionUtil
import app.core.naming.BitmapFileWriter
import app.video.main.draft.DraftDirectory
import com.zalsaza.mediarecord.MediaListener
import app.media.core.probe.MediaProbe
import com.zalsaza.mediarecord.MediaTranscoder
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import app.log.Logger
import tv.athena.util.RuntimeInfo

/**
 * 压缩视频任务
 */
class ResizeVideoTask(
        /**
         * 压缩分辨率, 注意![1->540p 2->720p 3->1080p]
         */
        val resizeQuality: Long) {
    companion object {
        /**
         * This forwards to resizeVideo; the quality passed as an argument, not the task's field,
         * decides the size.
         */
        fun createResizeTask(task: ResizeVideoTask,
                             videoFilePath: String,
                             outputPath: String,
                             clipInfo: MultiClipVideoInfo?,
                             resizeQuality: Long): Observable<String> {
            return task.resizeVideo(
                    videoFilePath,
                    outputPath,
                    clipInfo,
                    resizeQuality)
        }

        /**
         * 合成视频命名
         */
        fun getOutputPath(task: ResizeVideoTask, index: Int): String {
            return task.buildOutputPath(index)
        }

        private const val TAG = "ResizeVideoTask"
    }

    interface ResizeCallback {
        fun onError(msg: String?)
        fun onProgress(progress: Int, totalCount: Int)
        fun onSuccess(videoPaths: List<String>)
    }


    private lateinit var disposables: CompositeDisposable
    private lateinit var taskParams: DraftDirectory
    /**
     * Selects the draft directory that buildOutputPath writes into.
     */
    private var taskId: Long = 0


    fun dispose() {
        disposables.clear()
    }

    /**
     * For example, index 2 gives the draft directory followed by scale_video_2.mp4.
     */
    fun buildOutputPath(index: Int): String {
        return (taskParams.getDraftDir(taskId)
                + File.separator
                + "scale_video_"
                + index
                + ".mp4")
    }

    /**
     * Returns true for any codec other than h264, and also when the probe returns null, so an
     * unreadable file counts as needing transcoding.
     */
    fun isNotH264(videoFilePath: String): Boolean {
        val mediaInfo = MediaProbe.probe(videoFilePath, false)
        return mediaInfo?.videoCodec != "h264"
    }

    /**
     * 压缩视频
     * @param videoFilePath 视频文件路径
     */
    fun resizeVideo(videoFilePath: String,
                    outputPath: String,
                    clipInfo: MultiClipVideoInfo?,
                    resizeQuality: Long): Observable<String> {
        // Nothing runs until subscription. The emitter is finished either here on the copy path or
        // later from the transcoder listener.
        return Observable.create {
            if (!File(outputPath).parentFile.exists()) {
                File(outputPath).parentFile.mkdirs()
            }

            val srcVideoMediaMetadataRetriever = MediaMetadataRetriever()
            val inputRotation: Int
            var srcWidth: Int
            var srcHeight: Int
            // A missing or non-numeric metadata value throws, and Observable.create delivers that
            // as an error; finally releases the retriever in either case.
            try {
                srcVideoMediaMetadataRetriever.setDataSource(videoFilePath)

                inputRotation = srcVideoMediaMetadataRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                        .toInt() // 该视频的旋转角度
                srcWidth = srcVideoMediaMetadataRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                        .toInt() // 该视频的宽
                srcHeight = srcVideoMediaMetadataRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                        .toInt() // 该视频的高
            } finally {
                srcVideoMediaMetadataRetriever.release()
            }

            // A 90 or 270 rotation means the frame is displayed turned, so width and height are
            // swapped. For example, a stored 1920x1080 frame at 90 becomes 1080x1920.
            if (inputRotation == 90 || inputRotation == 270) {
                val tmp = srcWidth
                srcWidth = srcHeight
                srcHeight = tmp
            }

            val dstWidth: Int
            val dstHeight: Int
            // The shorter side is pinned to the target and the longer side is scaled by the aspect
            // ratio, truncated. For example, 2160x1080 at quality 2 gives 1440x720. A square
            // source takes the else branch, so 1000x1000 at quality 1 gives 540x540.
            if (resizeQuality == 2L) {
                if (srcWidth > srcHeight) {
                    dstWidth = (720.0f * (srcWidth.toFloat() / srcHeight.toFloat()).toFloat()).toInt()
                    dstHeight = 720
                } else {
                    dstWidth = 720
                    dstHeight = (720.0f * (srcHeight.toFloat() / srcWidth.toFloat()).toFloat()).toInt()
                }
            } else if (resizeQuality == 1L) {
                if (srcWidth > srcHeight) {
                    dstWidth = (540.0f * (srcWidth.toFloat() / srcHeight.toFloat()).toFloat()).toInt()
                    dstHeight = 540
                } else {
                    dstWidth = 540
                    dstHeight = (540.0f * (srcHeight.toFloat() / srcWidth.toFloat()).toFloat()).toInt()
                }
            } else if (resizeQuality == 3L) {
                if (srcWidth > srcHeight) {
                    dstWidth = (1080.0f * (srcWidth.toFloat() / srcHeight.toFloat()).toFloat()).toInt()
                    dstHeight = 1080
                } else {
                    dstWidth = 1080
                    dstHeight = (1080.0f * (srcHeight.toFloat() / srcWidth.toFloat()).toFloat()).toInt()
                }
            } else {
                // Any other quality fails the stream with this exception before any transcoding or
                // copying happens.
                throw java.lang.IllegalArgumentException("wrong resizeQuality params.only 540p or 720p or 1080p support")
            }

            // This value is true for non-h264 sources, which is the case that sends the file to
            // the transcoder.
            val isH264 = isNotH264(videoFilePath)
            // Clipping is needed only when a clip info exists and its range differs from the video
            // length. For example, start 0 and end 5000 on a 5000-long video needs no clipping.
            val needClip = (clipInfo != null
                    && clipInfo.clipEnd - clipInfo.clipStart != clipInfo.videoLength)

            Logger.info(TAG, "isH264 = $isH264, needClip = $needClip")

            // Non-h264 or trimmed sources are re-encoded at the derived size. Anything else is
            // copied, so the derived size is not applied to it.
            if (isH264 || needClip) {
                Logger.info(TAG, "need transcode")
                val mediaTranscoder = MediaTranscoder(true)
                mediaTranscoder.setPaths(videoFilePath, outputPath)
                mediaTranscoder.setAppVersion(VersionUtil.getLocalName(RuntimeInfo.getAppContext()))
                mediaTranscoder.setSize(dstWidth, dstHeight)
                if (clipInfo != null) {
                    Logger.info(TAG, "clip start = ${clipInfo.clipStart}, end = ${clipInfo.clipEnd}")
                    // The bounds are divided by 1000, so 1500 and 4000 become 1.5 and 4.0.
                    mediaTranscoder.setClip(clipInfo.clipStart / 1000f, clipInfo.clipEnd / 1000f)
                }

                Logger.info(TAG, "width = $dstWidth, height = $dstHeight")
                mediaTranscoder.setSize(dstWidth, dstHeight)
                mediaTranscoder.setListener(object : MediaListener {
                    override fun onProgress(progress: Float) {
                    }

                    // A transcoder error fails the Observable, and the message carries the error
                    // type and reason.
                    override fun onError(type: Int, why: String) {
                        it.onError(RuntimeException("transcode error type = $type, why = $why"))
                    }

                    override fun onExtraInfo(type: Int, extra: String) {

                    }

                    // The path is emitted only after the transcoder reports its end.
                    override fun onEnd() {
                        it.onNext(outputPath)
                        it.onComplete()
                    }
                })
                // This call does not finish the emitter; completion or error arrives only through
                // the listener.
                mediaTranscoder.start()
            } else {
                Logger.info(TAG, "no transcode.")
                // The copy happens inline, so the path is emitted and the stream completes right
                // after it returns.
                BitmapFileWriter.copyFile(videoFilePath, outputPath)
                it.onNext(outputPath)
                it.onComplete()
            }
        }
    }
}
