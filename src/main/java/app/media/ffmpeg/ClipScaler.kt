/*
 * Runs one ffmpeg scale of a clip as the body of an RxJava Observable: subscribe starts
 * VeFfmpegHelper.scaleVideo, and the listener callbacks drive the emitter. clipInfo and outputPath
 * are lateinit, so both must be assigned before subscription. Success emits clipInfo and then
 * completes. An error only completes, so downstream sees an empty stream rather than an error.
 */
package app.media.ffmpeg

import com.bi.minivideo.main.camera.localvideo.multiclip.LocalInfo
import com.yy.mobile.util.log.MLog
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import com.zalsaza.mediarecord.MediaListener

internal class ClipScaler : ObservableOnSubscribe<LocalInfo> {

    lateinit var clipInfo: LocalInfo
    lateinit var outputPath: String

    override fun subscribe(emitter: ObservableEmitter<LocalInfo>) {
        val helper = VeFfmpegHelper()
        helper.setMediaListener(object : MediaListener {
            override fun onError(code: Int, msg: String?) {
                MLog.error("MultiClipViewModel", "scalevideo error $code, $msg")
                // The helper is released in both terminal callbacks before the emitter is
                // signalled.
                helper.release()
                emitter.onComplete()
            }

            override fun onProgress(progress: Float) {
                MLog.info("MultiClipViewModel", "scalevideo progress $progress")
            }

            override fun onEnd() {
                MLog.info(
                    "MultiClipViewModel",
                    "scalevideo end $clipInfo , thread ${Thread.currentThread()}"
                )
                helper.release()
                emitter.onNext(clipInfo)
                emitter.onComplete()
            }

            override fun onExtraInfo(state: Int, info: String?) {}
        })
        MLog.info(
            "MultiClipViewModel",
            "scalevideo start $clipInfo , thread ${Thread.currentThread()}"
        )
        // Called with the fixed values 544 and 960 together with outputPath.
        helper.scaleVideo(
            clipInfo.path,
            544,
            960,
            outputPath
        )
    }
}
