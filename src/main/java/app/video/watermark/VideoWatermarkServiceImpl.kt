/*
 * Turns a recorded video into a share copy with an official watermark and/or a blur effect, copies
 * results into the gallery, and reports progress, success and errors to listeners on the main
 * thread. init chooses the source, marked and ins files; exportInsMarkedVideo picks a source and
 * flags for startExport, which builds a MediaExporter, prepares its filter on an io thread and
 * starts it on the main thread. Output goes to a tmp_ file renamed on completion. exporter,
 * exportTarget and exportState are shared by export, cancel and the exporter callbacks.
 */
package app.video.watermark

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import app.media.util.FileUtils
import app.common.util.thread.ThreadUtils
import app.filecache.VideoFileUtils
import app.filecache.WaterMaskUtil
import app.log.Logger
import app.media.config.SdkConfig
import com.zalsaza.mediarecord.MediaExporter
import com.zalsaza.mediarecord.MediaListener
import app.media.core.probe.MediaProbe
import com.bi.baseapi.service.watermark.IVideoWatermarkService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import tv.athena.annotation.ServiceRegister
import tv.athena.util.RuntimeInfo
import java.io.File
import java.io.IOException
import java.util.LinkedList

/**
 * All state is per instance, and only one export runs at a time, guarded by exportTarget.
 */
@ServiceRegister(serviceInterface = IVideoWatermarkService::class)
class VideoWatermarkServiceImpl : IVideoWatermarkService {

    class Placeholder

    private var autoCopyDcim = false //是否自动复制到媒体库

    private var originalVideo: File? = null //原视频文件
    private var markedVideo: File? = null //打水印的原视频文件
    private var videoDuration = 0
    /**
     * null means the source has not been probed yet; readVideoDuration sets it from the source's
     * aspect ratio.
     */
    private var needExport: Boolean? = null //是否需要导出
    private var insMarkedVideo: File? = null //导出的视频文件
    private var dcimVideo: File? = null //保存到媒体库的文件

    private val listeners: LinkedList<IVideoWatermarkService.Listener> = LinkedList<IVideoWatermarkService.Listener>()

    /**
     * Callbacks and the async start compare against this by identity, so clearing it detaches an
     * export.
     */
    private var exporter: MediaExporter? = null
    /**
     * Non-null while an export is being prepared or running; startExport refuses another until
     * end, error or cancel clears it.
     */
    private var exportTarget: File? = null

    companion object {
        private const val TAG = "VideoWatermarkService"
        /**
         * Flags are bits combined with or: 0x01 or 0x02 gives 0x03, and each is tested as (flag
         * and bit) == bit.
         */
        private const val FLAG_WATER_MARK = 0x01 //口令带的水印
        private const val FLAG_BLUR = 0x02 //模糊背景(Instagram)

        private const val EXPORT_STATUS_NORMAL = -1
        private const val EXPORT_STATUS_START = 1
    }

    /**
     * 初始化
     * @param originalFile 原始视频文件
     * @param markedFile 导出的原视频文件
     * @param videoDuration 视频时长
     */
    override fun init(originalFile: File?, markedFile: File?, videoDuration: Int) {
        //检查原始文件的有效性
        if ((originalFile == null || originalFile.length() == 0L) && (markedFile == null || markedFile.length() == 0L)) {
            // Returns without touching any field when neither file has content, so the previous
            // init stays in effect.
            Logger.error(TAG, "Video File Not Exists!")
            return
        }

        originalVideo = originalFile //原始视频文件
        // Example: original a.mp4 with no marked file gives export_a.mp4 in the same folder. The
        // !! holds because a null markedFile only gets here with a non-empty original.
        markedVideo = markedFile ?: File(originalFile!!.parentFile, "export_${originalFile.name}") //原始视频导出的文件
        // A substring test on the name: export_a.mp4 gives ins_export_a.mp4 beside it.
        if(markedVideo!!.name.contains(".mp4") || markedVideo!!.name.contains(".m4a")){ //只导出视频
            insMarkedVideo = File(markedVideo!!.parentFile, "ins_${markedVideo!!.name}") //图文分享导出的视频
        } else {
            if(originalFile != null && originalFile.exists()){ //如果是照片，直接使用原始文件
                markedVideo = originalFile
            }
            // For non-video files the ins file is the same file, so exportInsMarkedVideo reports
            // it directly when it has content.
            insMarkedVideo = markedVideo //图文分享用原始视频
            Logger.info(TAG, "File $markedVideo is Not Video Skip!")
        }
        videoDuration.also { this.videoDuration = it } //记住视频时长
        // Makes readVideoDuration probe the new source on the next export.
        needExport = null //设回未初始化状态
        Logger.info(
            TAG,
            "Init File Path! OriginalVideo: $originalFile \n MarkedVideoPath:${markedVideo?.name} \n InsMarkedVideo: ${insMarkedVideo?.name}"
        )
    }

    override fun cancel() {
        // The fields are cleared before stopping, so the exporter's callbacks and the pending
        // start in startExport see it is no longer current. Stop and release run on a background
        // thread. Does nothing when no exporter is set.
        val current = exporter
        if (current != null) {
            exportTarget = null
            exporter = null
            resetExportState()
            ThreadUtils.runOnBackground(CancelExportTask(current))
            Logger.info(TAG, "cancel ??")
        }
    }

    override fun getInsMarkedVideoFile(): File? {
        return insMarkedVideo
    }

    override fun addListener(listener: IVideoWatermarkService.Listener?) {
        if (listener == null) {
            return
        }
        // The list is only changed on the main thread, the same thread the dispatch methods
        // iterate it on; calls from other threads repost themselves there.
        if (ThreadUtils.isMainThread()) {
            if (!listeners.contains(listener)) { //不重复添加
                listeners.add(listener)
            }
            Logger.info(TAG, "AddListener: $listener")
        } else {
            ThreadUtils.runOnMainThread({
                addListener(
                    listener
                )
            })
        }
    }

    override fun removeListener(listener: IVideoWatermarkService.Listener?) {
        if (listener == null) {
            return
        }
        if (ThreadUtils.isMainThread()) {
            listeners.remove(listener)
            Logger.info(TAG, "Remove Listener: $listener")
        } else {
            ThreadUtils.runOnMainThread(
                { removeListener(listener) }
            )
        }
    }

    /**
     * 拷贝到媒体库
     */
    override fun copy2DCIM(videoFile: File) {
        // Skips when the last gallery copy has the same byte length. Length is the only comparison
        // made.
        if (dcimVideo != null && dcimVideo!!.length() == videoFile.length()) {
            Logger.info(TAG, "DICM File is Same , Skip copy?")
            return
        }

        Observable.just(videoFile)
            .map({
                // Naming, copying and the media store insert run on an io thread. dcimVideo is set
                // only after all of them succeed, and any failure goes to CopyErrorHandler.
                val target = File(VideoFileUtils.getCameraDir() + VideoFileUtils.newVideoName())
                copyFile(it, target)
                saveToMediaStore(target) //保存到媒体库
                target
            })
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    dcimVideo = it //记录Dcim文件位置
                    Logger.info(TAG, "Copy VideoFile Success! $it")
                },
                CopyErrorHandler
            )
    }

    override fun exportInsMarkedVideo(biugoId: String) {
        //如果已经存在，就不走了
        if (insMarkedVideo != null && insMarkedVideo!!.length() > 0) {
            dispatchSuccess(insMarkedVideo!!)
            return
        }

        //如果存在原始视频，则导出带水印的视频
        if (originalVideo != null && originalVideo!!.length() > 0) {
            Logger.info(TAG, "ExportInsMarkedVideo From Original Video ${originalVideo!!.name}")
            startExport(
                FLAG_WATER_MARK or FLAG_BLUR,
                biugoId,
                originalVideo!!,
                insMarkedVideo!!
            )
            return
        }

        //存在打水印的视频，则只加模糊
        if (markedVideo != null && markedVideo!!.length() > 0) {
            Logger.info(TAG, "ExportInsMarkedVideo From Marked Video ${markedVideo!!.name}")
            startExport(
                FLAG_BLUR,
                biugoId,
                markedVideo!!,
                insMarkedVideo!!
            )
            return
        }

        Logger.info(TAG, "ExportInsMarkedVideo Failed Original Video Not Exist")
        //没有视频文件可用
        dispatchError(IllegalStateException("Original Video NOT Exist! $originalVideo"))
        return
    }

    /**
     * Builds an exporter writing to tmp_<target name>, deleting any leftover temp file first. Its
     * listener finishes or cleans up the export and clears the shared fields.
     */
    private fun createExporter(flag: Int, src: File, target: File): MediaExporter {
        val context = RuntimeInfo.getAppContext()
        val srcMedia = src.absolutePath
        val tempTarget = getTempFile(target)

        if (tempTarget.exists()) {
            tempTarget.delete()
        }

        // When blurring, the export session setting is on only for the constructor call and is set
        // back to false right after it.
        if (flag and FLAG_BLUR == FLAG_BLUR) {
            SdkConfig.setUseMediaExportSession(true)
        }

        val exporter = MediaExporter(context, srcMedia, tempTarget.absolutePath, null)

        SdkConfig.setUseMediaExportSession(false)
        exporter.videoProfile = 22
        // 2500 / 1000f is 2.5f.
        exporter.progressInterval = 2500 / 1000f //2.5Seconds Get a Progress Call
        exporter.setListener(object : MediaListener {
            override fun onExtraInfo(infoType: Int, msg: String?) {

            }

            override fun onError(errorType: Int, msg: String) {
                Logger.warn(
                    TAG,
                    "export Video onError :  errorType $errorType s =" + msg
                )
                // Restores memory mode if markExportSuspended turned it off.
                resetExportState()
                // A cancelled export is no longer the service's exporter; nobody hears its error.
                val running = this@VideoWatermarkServiceImpl.exporter === exporter

                //銷毀exporter
                exporter.stop()
                exporter.release()
                this@VideoWatermarkServiceImpl.exporter = null
                //清理文件
                if (tempTarget.exists()) {
                    tempTarget.delete()
                }
                exportTarget = null
                if (running) {
                    dispatchError(IllegalStateException("Export Error $errorType $msg"))
                }
            }

            override fun onProgress(progress: Float) {
                Logger.info(
                    TAG,
                    "export Video onProgress : " + progress
                )
                // Progress is scaled by 100 and truncated, e.g. 0.425 becomes 42.
                dispatchProgress((progress * 100).toInt())
            }

            override fun onEnd() {
                resetExportState()

                //銷毀exporter
                exporter.stop()
                exporter.release()
                this@VideoWatermarkServiceImpl.exporter = null
                //重命名文件
                val result = tempTarget.renameTo(target)
                Logger.info(
                    TAG,
                    "Export Video Success! Rename result: $target $result"
                )
                if (result) {
                    if (autoCopyDcim && target == markedVideo) {
                        copy2DCIM(target)
                        Logger.info(TAG, "Auto Copy Video 2 DCIM")
                    }
                    dispatchSuccess(target)
                } else {
                    dispatchError(IllegalStateException(""))
                }
                exportTarget = null
            }

        })
        return exporter
    }

    /**
     * Pairs with markExportSuspended: memory mode is re-enabled only when this service disabled
     * it. The state then drops to -1, so the repeated calls from cancel, error and end re-enable
     * it at most once.
     */
    private fun resetExportState() {
        if (exportState == EXPORT_STATUS_START)
        {
            SdkConfig.enableMemoryMode()
        }
        exportState = EXPORT_STATUS_NORMAL
    }

    private fun getTempFile(target: File): File {
        // Example: ins_export_a.mp4 becomes tmp_ins_export_a.mp4 in the same folder.
        return File(target.parentFile, "tmp_${target.name}")
    }


    /**
     * 获取滤镜资源串
     */
    private fun getEffectFilePath(name: String): String {
        return "${getEffectDir()}/$name"
    }

    private fun getEffectDir(): String {
        val file: File = File(RuntimeInfo.getAppContext().cacheDir, "effect")
        // The directory under the app cache is created on first use.
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath
    }

    /**
     * 检测video的宽、高
     */
    private fun readVideoDuration(originalVideo: File) {
        // Probes when the source is unjudged or a duration is already known. A width over height
        // above 0.8 skips export: 1080x1080 gives 1.0 and sets false, 1080x1920 gives 0.5625 and
        // sets true. A failed probe also sets true.
        if (needExport == null || videoDuration > 0) {
            val mediaInfo = MediaProbe.probe(originalVideo.absolutePath, false)
            if (mediaInfo != null && mediaInfo.width.toFloat() / mediaInfo.height > 0.8) {
                needExport = false
                Logger.info(TAG, "Skip export video!")
            } else {
                needExport = true
            }
            if (mediaInfo != null) {
                // The probed duration is multiplied by 1000 and truncated, e.g. 12.5 becomes
                // 12500; this is the value the watermark step receives.
                videoDuration = (mediaInfo.duration * 1000).toInt()
                Logger.info(TAG, "Src video During $videoDuration")
            }
        }
    }

    private fun startExport(flag: Int, biugoId: String, src: File, target: File) {
        //如果正在导出或已经走了流程，就不走了。
        if (exportTarget != null) {
            return
        }
        // Turns memory mode off before exporting; the end, error and cancel paths call
        // resetExportState to undo it.
        markExportSuspended()
        Logger.info(TAG, "Start Export @$biugoId Video $src -> $target")
        exportTarget = target
        val mediaExporter = createExporter(flag, src, target)
        // Assigned before the async chain starts, so cancel() can reach the exporter before
        // start() has run.
        exporter = mediaExporter
        // The steps run in order on an io thread against the exporter's filter: probe the source,
        // add the watermark for bit 0x01, load the blur effect for bit 0x02. An exception in any
        // step, such as a failed effect copy, goes to the error branch.
        Observable.just(mediaExporter.filter)
            .doOnNext({ readVideoDuration(src) })
            .doOnNext {
                if (flag and FLAG_WATER_MARK == FLAG_WATER_MARK) { //加口令水印
                    WaterMaskUtil.getInstance()
                        .addOfficialWatermark(
                            it,
                            RuntimeInfo.getAppContext(), biugoId,
                            videoDuration.toDouble()
                        )
                }
            }
            .doOnNext {
                if (flag and FLAG_BLUR == FLAG_BLUR) {
                    mediaExporter.strength = 1f
                    val path: String = getEffectFilePath("SodaInsBlurEffect")
                    copyEffectResource(path, "stackblur.zip")
                    it.load("$path/effect0.ofeffect", 1f)
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Starts only if no cancel or newer export replaced this exporter while the filter
                // was being prepared.
                if (exporter === mediaExporter) {
                    mediaExporter.start()
                    dispatchProgress(0)
                }
            }, {
                // Cleanup happens only for the current export, but listeners get the error either
                // way.
                if (exporter === mediaExporter) {
                    resetExportState()
                    exporter = null
                    exportTarget = null
                    ThreadUtils.runOnBackground(CancelExportTask(mediaExporter))
                    getTempFile(target).delete()
                }
                dispatchError(it)
            })
    }

    private fun markExportSuspended() {
        // Only a status of 1 turns memory mode off and records the start state for
        // resetExportState.
        if (SdkConfig.getMemoryModeStatus() == 1) { //如果是非暂停状态，就暂停
            exportState = EXPORT_STATUS_START
            SdkConfig.disableMemoryMode()
        }
    }

    // 复制effect 到 effect目录
    private fun copyEffectResource(effectPath: String, effectName: String) {
        FileUtils.createDirectory(effectPath)
        val context = RuntimeInfo.getAppContext()
        FileUtils.copyAssetToDir(context, effectName, effectPath)
        // The check after copying only tests that the directory exists. A throw here reaches the
        // error branch of startExport.
        val file = File(effectPath)
        if (!file.exists()) {
            Logger.info(TAG, "Copy Effect $effectName Error")
            throw RuntimeException("Copy $effectName Failed! $effectPath is NOT FOUND!")
        } else {
            Logger.info(TAG, "Copy Effect $effectName Success")
        }
    }

    @Throws(IOException::class)
    private fun copyFile(src: File, target: File) {
        if (!src.exists()) {
            throw IOException("File NOT exist! " + src.absolutePath)
        }
        // Missing parent folders of the target are created before copying.
        val parentFile: File = target.parentFile
        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }
        FileUtils.copyFile(src, target)
    }

    @Throws(Exception::class)
    fun saveToMediaStore(it: File) {
        if (!it.exists()) {
            throw IOException("File NOT exist! " + it.absolutePath)
        }
        val context = RuntimeInfo.getAppContext()
        val contentResolver = context.contentResolver
        // The MIME type is chosen by a ".mp4" substring in the name. The row goes into the
        // external video collection, and the scan broadcast is sent even when no content resolver
        // is available.
        val mimeType = if (it.name.contains(".mp4")) {
            "video/*"
        } else {
            "image/*"
        }

        if (contentResolver != null) {
            val contentValues = ContentValues()
            contentValues.put(MediaStore.Video.Media.TITLE, it.name)
            contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, it.name)
            contentValues.put(MediaStore.Video.Media.DATA, it.absolutePath)
            contentValues.put(MediaStore.Video.Media.SIZE, it.length())
            contentValues.put(MediaStore.Video.Media.MIME_TYPE, mimeType)
            contentResolver.insert(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                contentValues
            )
        }
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = Uri.fromFile(it)
        context.sendBroadcast(intent)
    }

    /**
     * The three dispatchers each post to the main thread and call the listeners in the order they
     * were added.
     */
    private fun dispatchProgress(progress: Int) {
        ThreadUtils.runOnMainThread({
            for (listener in listeners) {
                listener.onProgress(progress)
            }
        })
    }

    private fun dispatchSuccess(video: File) {
        ThreadUtils.runOnMainThread({
            for (listener in listeners) {
                listener.onSuccess(video)
            }
        })
    }

    private fun dispatchError(err: Throwable) {
        ThreadUtils.runOnMainThread({
            for (listener in listeners) {
                listener.onError(err)
            }
        })
    }

    // 阻塞的时候，记录状态
    private var exportState = 0

    /**
     * copy2DCIM failures are only logged; listeners are not told.
     */
    object CopyErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            Logger.info(TAG, "Copy VideoFile Error! $t")
        }
    }

    /**
     * Stops and releases the exporter off the main thread and logs how many milliseconds that
     * took.
     */
    class CancelExportTask(private val exporter: MediaExporter) : Runnable {
        override fun run() {
            val start = System.currentTimeMillis()
            exporter.stop()
            exporter.release()
            val nicePass = System.currentTimeMillis() - start
            Logger.info(TAG, "Cancel Finish $nicePass")
        }
    }
}
