/*
 * ViewModel that tracks a multi-segment effect recording: per-segment video paths, durations,
 * first-frame images and shadow images, each held in LiveData, plus the current segment index and
 * a RecordState. A segment is opened by createVideoPath and createFirstFramePath, which append a
 * video path and a 0f duration slot. updateProgress then fills that slot and switches the state to
 * FINISH once the limit is reached. reset and undoLast pop the newest entries from the lists.
 * exportGif swaps the current video for an ffmpeg-made GIF, and toRecordData snapshots the whole
 * state into EffectRecordData.
 */
package com.yy.bi.videoeditor.record

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.common.utils.file.AssetUtils
import app.common.util.thread.ThreadUtils
import com.zalsaza.mediarecord.MediaListener
import com.vesdk.editor.base.callback.Callback
import app.video.editor.FfmpegHelper
import app.jalvevan.JalveVan
import com.yy.bi.videoeditor.pojo.InputBean
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.log.Logger
import app.media.util.FileUtils
import tv.athena.util.RuntimeInfo
import java.io.File
import java.util.Locale

class EffectRecordModel : ViewModel() {
    var lastIndex: Int = 0
        private set
    var inputResourcePath: String? = null
        set(value) {
            field = value
        }

    var inputBean: InputBean? = null

    /**
     * Setting index publishes the matching camera entry to cameraInfoLiveData; an out-of-range
     * index leaves the previous camera info in place.
     */
    var index = 0
        set(value) {
            field = value

            inputBean?.multiCameraInfo?.getOrNull(value)?.run {
                cameraInfoLiveData.value = this
            }
        }
    private var finished = false

    var replaceIndex = -1
    val cameraInfoLiveData = MutableLiveData<InputBean.CameraInfo>()
    /**
     * Base directory for every path built by the create*Path methods and for the screenshot sound.
     */
    var outputDir: String = JalveVan.getInstance().getCache().tempDir.absolutePath
        private set
    var stateLiveData = MutableLiveData<RecordState>()
        private set
    /**
     * Built from outputDir once, on first read, and cached after that.
     */
    private val recordPictureSoundPathLazy = lazy { "$outputDir${File.separator}screenshot.mp3" }
    val recordPictureSoundPath: String get() = recordPictureSoundPathLazy.value
    val shadowList = MutableLiveData<ArrayList<String>>()
    val videoList = MutableLiveData<ArrayList<String>>()
    val durationList = MutableLiveData<ArrayList<Float>>()
    var firstFrameList = MutableLiveData<ArrayList<String>>()
        private set

    /**
     * Seeds the video, duration and first-frame lists so the value?.add calls elsewhere have a
     * list to mutate; shadowList is not seeded here, so its value? calls do nothing until a list
     * is assigned.
     */
    init {
        if (videoList.value == null) {
            videoList.value = arrayListOf()
        }
        if (durationList.value == null) {
            durationList.value = arrayListOf()
        }
        if (firstFrameList.value == null) {
            firstFrameList.value = arrayListOf()
        }
        stateLiveData.value = RecordState.NONE

        // Save screenshot.mp3 into the cache directory when it is not there yet
        Flowable.just(recordPictureSoundPath)
            .filter {
                val f = File(it)
                !f.exists()
            }
            .map {
                File(it).parent
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                AssetUtils.saveFile(
                    RuntimeInfo.getAppContext(),
                    "screenshot.mp3",
                    it,
                )
            }
    }

    val isFinished
        get() = finished

    val cameraInfo: InputBean.CameraInfo?
        get() {
            return cameraInfoLiveData.value
        }

    val backgroundMusicPath: String?
        get() {
            val data = cameraInfo
            val root = inputResourcePath
            val musicName = data?.backgroundMusic
            // Returns null without a resource root or music name; otherwise plain concatenation,
            // so "/res/" + "bg.mp3" gives "/res/bg.mp3" and the root must end with a separator.
            if (root == null || musicName.isNullOrEmpty()) {
                return null
            }
            return "$root$musicName"

        }

    fun isVideoOutput(): Boolean {
        // Case-insensitive extension check on the current camera's outputPath; ".gif" also counts
        // as video, e.g. "OUT.GIF" is true here and in isGifOutput.
        val tempPath = inputBean?.multiCameraInfo?.getOrNull(index)?.outputPath ?: return false
        val l = tempPath.lowercase(Locale.getDefault())
        return l.endsWith(".mp4") || l.endsWith(".gif")
    }

    fun isGifOutput(): Boolean {
        val tempPath = inputBean?.multiCameraInfo?.getOrNull(index)?.outputPath ?: return false
        return tempPath.lowercase(Locale.getDefault()).endsWith(".gif")
    }

    fun toRecordData(): EffectRecordData {
        val data = EffectRecordData()
        data.index = index
        data.videoList = videoList.value
        data.durationList = durationList.value?.toFloatArray()
        data.shadowList = shadowList.value
        // State is stored by ordinal and can be read back with RecordState.fromOrdinal; a null
        // state is stored as 0, i.e. NONE.
        data.state = stateLiveData.value?.ordinal ?: 0
        data.replaceIndex = replaceIndex
        data.firstFrameList = firstFrameList.value

        return data
    }

    /**
     * Needs a duration slot at index, which createFirstFramePath adds; otherwise it returns early.
     * Progress is stored multiplied by 1000 and compared to recordDuration for video outputs, or
     * to 1000 otherwise. For example, progress 1.2 stores 1200, and 1200 >= 1000 finishes a
     * non-video capture.
     */
    fun updateProgress(progress: Float) {
        durationList.value?.run {
            val list = this
            if (list.isEmpty() || index >= list.size) {
                return
            }
            list[index] = progress * 1000
            durationList.value = list

            Logger.info(TAG, "video index = $index, progress = $progress")

            durationList.value?.getOrNull(index)?.run {
                val fProgress = this + 0f
                val maxDuration = if (isVideoOutput()) {
                    cameraInfo?.recordDuration ?: 0
                } else {
                    1000
                }
                if (fProgress >= maxDuration) {
                    // Avoids re-emitting FINISH on every later progress tick.
                    if (stateLiveData.value != RecordState.FINISH) {
                        stateLiveData.value = RecordState.FINISH
                    }
                }
            }
        }
    }

    /**
     * Listener callbacks are moved to the UI thread, release the helper, then report. On success
     * the video at index is replaced by the GIF path. Any old file at gifPath is deleted before
     * conversion starts.
     */
    fun exportGif(callback: Callback?) {
        val gifPath = createGifPath()
        FfmpegHelper().apply ffmpeg@ {

            setMediaListener(object : MediaListener {
                override fun onError(code: Int, msg: String) {
                    ThreadUtils.runOnUiThread {
                        release()
                        callback?.onError(code, msg)
                    }
                }

                override fun onProgress(progress: Float) = Unit

                override fun onEnd() {
                    ThreadUtils.runOnUiThread {
                        release()
                        videoList.value?.run run@{
                            if (isNotEmpty()) {
                                this[index] = gifPath
                                videoList.value = this
                            }
                        }
                        callback?.onSuccess()
                    }
                }

                override fun onExtraInfo(what: Int, errMsg: String) = Unit
            })

            FileUtils.delete(gifPath)
            videoToGif(videoList.value?.getOrNull(index), gifPath)
        }
    }

    fun addFirstFrame(path: String?) {
        if (path != null) {
            firstFrameList.value?.add(path)
            // The list is mutated in place, so reassigning the same instance is what notifies
            // observers.
            firstFrameList.value = firstFrameList.value
        }
    }

    fun addShadow(path: String?) {
        if (path != null) {
            shadowList.value?.add(path)
            shadowList.value = shadowList.value
        }
    }

    fun addVideo(path: String?) {
        if (path != null) {
            videoList.value?.add(path)
            videoList.value = videoList.value
        }
    }

    fun finish() {
        finished = true
        this.stateLiveData.value = RecordState.FINISH
    }

    /**
     * Drops the newest video, duration and first-frame entries. shadowList is only re-emitted, not
     * trimmed, and index is left unchanged, so the same segment can be recorded again.
     */
    fun reset() {
        videoList.value?.run {
            if (isNotEmpty()) {
                lastOrNull()?.run {
                    remove(this)
                }
                videoList.value = this
            }
        }

        durationList.value?.run {
            if (isNotEmpty()) {
                removeAt(size - 1)
                durationList.value = this
            }
        }

        firstFrameList.value?.run {
            if (isNotEmpty()) {
                lastOrNull()?.run {
                    remove(this)
                }
                firstFrameList.value = this
            }
        }

        shadowList.value = shadowList.value
        finished = false
        this.stateLiveData.value = RecordState.NONE
    }

    /**
     * postValue delivers the RECORDING state and the new 0f slot to observers later, but the list
     * itself is mutated now. This lets updateProgress find the slot immediately.
     */
    fun createFirstFramePath(): String {
        val tempPath =
            "$outputDir${File.separator}first_frame_${this.inputBean?.id}${System.currentTimeMillis()}.jpg"

        val file = File(tempPath)
        if (file.exists()) {
            FileUtils.delete(tempPath)
        }

        this.stateLiveData.postValue(RecordState.RECORDING)

        durationList.value?.add(0f)
        durationList.postValue(durationList.value)
        return tempPath
    }

    fun createGifPath(): String {
        return "$outputDir${File.separator}gif_${this.inputBean?.id}${System.currentTimeMillis()}.gif"
    }

    fun createShadowPath(): String {
        return "$outputDir${File.separator}shadow_${this.inputBean?.id}${System.currentTimeMillis()}.jpg"
    }

    /**
     * Creates outputDir if it is missing, then registers the new path in videoList before
     * recording writes to it.
     */
    fun createVideoPath(): String {
        val file = File(outputDir)
        if (!file.exists()) {
            file.mkdirs()
        }

        val tempPath =
            "$outputDir${File.separator}record_video_${this.inputBean?.id}${System.currentTimeMillis()}.mp4"

        videoList.value?.add(tempPath)
        videoList.postValue(videoList.value)
        Logger.info(TAG, "tempPath = $tempPath")


        return tempPath
    }

    /**
     * No-op on the first segment. Otherwise it pops the newest entry of all four lists, resets the
     * state, and decrements index through its setter, which republishes the earlier camera info.
     */
    fun undoLast() {
        if (index <= 0) {
            return
        }

        videoList.value?.run {
            if (isNotEmpty()) {
                lastOrNull()?.run {
                    remove(this)
                }
                videoList.value = this
            }
        }

        durationList.value?.run {
            if (isNotEmpty()) {
                removeAt(size - 1)
                durationList.value = this
            }
        }

        firstFrameList.value?.run {
            if (isNotEmpty()) {
                lastOrNull()?.run {
                    remove(this)
                }
                firstFrameList.value = this
            }
        }

        shadowList.value?.run {
            if (isNotEmpty()) {
                lastOrNull()?.run {
                    remove(this)
                }
                shadowList.value = this
            }
        }

        this.stateLiveData.value = RecordState.NONE
        --index
    }

    companion object {
        private const val TAG = "EffectRecordModel"
    }
}
