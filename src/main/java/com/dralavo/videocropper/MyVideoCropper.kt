/*
 * Runs FFmpeg trim and crop commands on a background dispatcher and relays their progress to the
 * caller's listener on the main thread. Each operation formats a command string, installs a fresh
 * MediaListener wrapper on the one shared executor, then launches the command in a scope bound to
 * one Job. Errors and extra info are wrapped as JSON before delivery. cutAndCrop chains two
 * commands through a temporary file, using a counting wrapper that merges their progress.
 */
package com.dralavo.videocropper

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.videotrim.FFmpegExecutor
import com.zalsaza.mediarecord.MediaListener
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import app.log.Logger
import app.media.util.FileUtils
import java.util.HashMap
import java.util.Locale

class MyVideoCropper {
    class CropOptions

    interface CropListener {
        fun onProgress(progress: Float)
        fun onEnd()
        fun onError(type: Int, msg: String?)
        fun onExtraInfo(type: Int, msg: String?)
    }

    open class MainThreadCropListener(var listener: CropListener?) : MediaListener {

        /**
         * Posting to the main looper delivers callbacks on the UI thread whatever thread FFmpeg
         * reports from; the null check is repeated inside each posted block because the public
         * listener may change before the block runs.
         */
        private val handler = Handler(Looper.getMainLooper())

        fun notifyProgress(progress: Float) {
            if (listener != null) handler.post { listener?.onProgress(progress) }
        }

        fun notifyEnd() {
            if (listener != null) handler.post { listener?.onEnd() }
        }

        fun notifyError(type: Int, msg: String) {
            if (listener != null) handler.post { listener?.onError(type, msg) }
        }

        fun notifyExtraInfo(type: Int, msg: String) {
            if (listener != null) handler.post { listener?.onExtraInfo(type, msg) }
        }

        override fun onProgress(progress: Float) {
            notifyProgress(progress)
        }

        override fun onEnd() {
            notifyEnd()
        }

        override fun onError(type: Int, message: String) {
            val map: MutableMap<String, String> = HashMap()
            map["type"] = type.toString()
            map["msg"] = message
            // "error" is "0" for errors and "1" for extra info, so a receiver can tell the two
            // JSON shapes apart, e.g. {"type":"3","msg":"...","error":"0"}.
            map["error"] = "0"
            val json = Gson().toJson(map)
            notifyError(type, json)
        }

        override fun onExtraInfo(type: Int, message: String) {
            val map: MutableMap<String, String> = HashMap()
            map["type"] = type.toString()
            map["msg"] = message
            map["error"] = "1"
            val json = Gson().toJson(map)
            notifyExtraInfo(type, json)
        }
    }

    /**
     * Merges several sequential runs into one progress value divided by expectedEnds; if each run
     * reports up to 1.0, progress 0.5 in the second of two runs reports (1.0 + 0.5) / 2 = 0.75.
     * End is forwarded only after expectedEnds onEnd calls, and errors do not count toward it.
     */
    class CountingCropListener(val expectedEnds: Int, listener: CropListener?) : MainThreadCropListener(listener) {
        var endCount = 0
        private var lastProgress = 0f
        private var doneProgress = 0f
        override fun onProgress(progress: Float) {
            lastProgress = progress
            notifyProgress((doneProgress + progress) / expectedEnds)
        }
        override fun onEnd() {
            endCount++
            doneProgress += lastProgress
            lastProgress = 0f
            if (endCount == expectedEnds) notifyEnd()
        }
    }

    private val cmdRunner = FFmpegExecutor()
    private var listener: CropListener? = null

    private var job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    fun setCropListener(listener: CropListener?) {
        this.listener = listener
    }

    fun cutAndCrop(srcFile: String?, startTimeS: Float, durationS: Float,
                   cropRect: Rect, originW: Int, originH: Int, bitRate: Int,
                   outputPath: String) {

        var outWidth = originW
        var outHeight = originH
        // An odd output size loses one pixel, so 721x1281 scales to 720x1280; the crop rectangle
        // itself is not adjusted.
        if (outWidth % 2 == 1) {
            Log.i(TAG, "startCrop: width not divisible by 2 ($outWidth), will be fix.")
            outWidth -= 1
        }
        if (outHeight % 2 == 1) {
            Log.i(TAG, "startCrop: height not divisible by 2 ($outHeight), will be fix.")
            outHeight -= 1
        }

        val index = outputPath.lastIndexOf(".")
        // outputPath must contain a dot, or substring throws; /a/out.mp4 gives /a/out_temp_.mp4.
        val midFile = outputPath.substring(0, index) + "_temp_" + outputPath.substring(index)
        // Locale.US keeps the decimal point in %f as a dot whatever the device locale.
        val cutCmd = String.format(Locale.US, "ffmpeg -ss %f -i \"%s\" -t %f -preset ultrafast -r 30 -b:v %d -strict 2 -bf 0 -c copy -y \"%s\"", startTimeS, srcFile, durationS, bitRate, midFile)
        val cmd = String.format(Locale.US, "ffmpeg -i \"%s\" -vf \"crop=%d:%d:%d:%d,scale=w=%d:h=%d\" -preset ultrafast -max_muxing_queue_size 9999 -y \"%s\"",
                midFile,
                cropRect.width(), cropRect.height(), cropRect.left, cropRect.top, outWidth, outHeight, outputPath)

        Logger.info(TAG, "crop: $cmd")

        scope.launch(Dispatchers.IO) {
            // Counts two ends, one for the cut and one for the crop; the temporary file is deleted
            // after both execute calls return.
            cmdRunner.setMediaListener(CountingCropListener(2, listener))
            cmdRunner.executeCommand(cutCmd)
            cmdRunner.executeCommand(cmd)
            FileUtils.deleteFile(midFile)
        }
    }

    fun cutVideo(srcFile: String?, startTimeS: Int, durationS: Int, bitRate: Int, dstFile: String?) {
        val cmd = String.format(Locale.US, "ffmpeg -i \"%s\" -ss %d -t %d -r 30 -preset ultrafast -b:v %d -bf 0 -strict 2 -y \"%s\"", srcFile, startTimeS, durationS, bitRate, dstFile)

        Logger.debug(TAG, "crop: $cmd")

        scope.launch(Dispatchers.IO) {
            cmdRunner.setMediaListener(MainThreadCropListener(listener))
            cmdRunner.executeCommand(cmd)
        }
    }

    fun cropVideo(srcFile: String?, cropRect: Rect, originW: Int, originH: Int, bitRate: Int, dstFile: String?) {
        var outWidth = originW
        var outHeight = originH
        if (outWidth % 2 == 1) {
            Log.i(TAG, "startCrop: width not divisible by 2 ($outWidth), will be fix.")
            outWidth -= 1
        }
        if (outHeight % 2 == 1) {
            Log.i(TAG, "startCrop: height not divisible by 2 ($outHeight), will be fix.")
            outHeight -= 1
        }

        val cmd = String.format(Locale.US, "ffmpeg -i \"%s\" -vf \"crop=%d:%d:%d:%d,scale=w=%d:h=%d\" -r 30 -bf 0 -preset ultrafast -b:v %d -strict 2 -y \"%s\"",
                srcFile,
                cropRect.width(), cropRect.height(), cropRect.left, cropRect.top, outWidth, outHeight, bitRate, dstFile)

        Logger.debug(TAG, "crop: $cmd")

        scope.launch(Dispatchers.IO) {
            cmdRunner.setMediaListener(MainThreadCropListener(listener))
            cmdRunner.executeCommand(cmd)
        }
    }

    fun cancelCrop() {
        cmdRunner.cancel()
        // Cancels only the launched children, so the scope stays usable for later operations.
        job.cancelChildren()
    }

    fun release() {
        cancelCrop()
        // Cancels the scope itself, after which any new launch from it is cancelled at once.
        scope.cancel()
        cmdRunner.release()
    }

    companion object {
        private const val TAG = "MyVideoCropper"
    }
}
