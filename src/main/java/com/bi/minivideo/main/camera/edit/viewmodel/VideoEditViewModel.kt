/*
 * Backs the video edit screen in three ways: it loads the edit tool entrance list from an asset,
 * gathers thumbnail paths from a draft folder, and drives export of the draft. setupDraft must run
 * before any draft method, because those methods read the lateinit controller; setupDraft also
 * subscribes the model to message events, and onCleared unsubscribes it. Export runs from
 * saveVideo into runExport, which adds sticker effects, resets the target and asks the expose
 * service to start. Progress returns as expose events, and on success the output is copied into
 * the cache data folder. Observers read results from exportState: 1 for failure, 2 with a path for
 * success, 3 for event 18.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.text.TextUtils

import androidx.lifecycle.LiveData

import com.bi.baseapi.service.expose.ExposeEvent
import com.bi.baseapi.service.expose.IExposeService
import com.bi.basesdk.service.ServiceManager
import com.bi.minivideo.main.camera.VideoRecordConstants
import com.bi.minivideo.main.camera.edit.model.EntranceItem
import com.bi.minivideo.opt.ExposePrivate
import com.bi.minivideo.opt.LocalVideo
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.pref.CommonPref

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData

import common.media.base.PrefKeys
import app.mini.base.cache.CacheManager
import app.core.naming.BitmapFileWriter
import common.media.image.ImageFileInterpolateHelper
import edit.draft.EditDraftController
import app.video.effect.ui.base.EffectHolder
import app.music.edit.viewmodel.MaterialResult
import app.sticker.edit.StickerConfig
import app.wellato.RecordStatistics
import app.expose.upload.StickerManager
import app.objectbox.store.LocalVideoAccessor
import app.ui.util.ScaleUtils
import app.ar.filter.EffectEngine
import app.log.Logger2
import io.reactivex.Observable
import app.log.Logger

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.util.RuntimeInfo

class VideoEditViewModel(context: Application) : AndroidViewModel(context) {
    /**
     * Holds the shot paths from loadCaptureShots.
     */
    val captureShots = MediatorLiveData<List<String>>()
    /**
     * Posted from the IO thread with the sorted entrance items. It stays unchanged when the list
     * is empty or loading fails.
     */
    val entranceItems = MediatorLiveData<List<EntranceItem>>()
    private lateinit var editDraftController: EditDraftController
    private val exposeService = ServiceManager.getInstance().getService(IExposeService::class.java)
    private val application = context
    /**
     * Holds the engine's filter config, saved when export begins. While it is non-empty,
     * removeWaterMaskInDraft writes it back into the draft and then clears it.
     */
    var currentFilter: String = ""
    /**
     * Set by saveVideo and read later by copyFileAsync to decide whether the copied file is added
     * to the media store.
     */
    var needSaveLocal = false

    /**
     * Must be assigned before runExport, removeWaterMaskInDraft or getEffectHolder is called, or
     * those calls throw.
     */
    lateinit var mEffectHolder: EffectHolder

    /**
     * Exposed read-only through getExportState. It carries the codes 1, 2 and 3 posted in this
     * class.
     */
    private val exportState: MutableLiveData<MaterialResult> = MutableLiveData()

    /**
     * Stays -1 until setupDraft runs. Only captureVideoShots uses it, to find the draft folder;
     * the other methods use the controller's current draft id.
     */
    var draftId: Long = -1

    /**
     * Stores the draft and its controller, then registers this model so MessageBinding handlers
     * such as onExposeEvent receive events.
     */
    fun setupDraft(draftId: Long, controller: EditDraftController) {
        this.draftId = draftId
        this.editDraftController = controller
        //监听事件，注册消息
        Sly.subscribe(this)
    }

    @SuppressLint("CheckResult")
    fun loadEntranceConfig() {
        // Observable.just evaluates its argument at once, so the asset is read on the calling
        // thread. Only parsing, flattening, sorting, icon setup, URL rewriting and collecting run
        // on the IO scheduler.
        Observable.just(readAssetJson("DefaultEditToolConfiguration.json"))
                .map(EntranceParser)
                .flatMapIterable(EntranceIterableMapper::toIterable)
                .sorted(OrderComparator)
                .doOnNext(DefaultIconConsumer)
                .doOnNext(UrlRewriteConsumer)
                .toList()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe({
                    // An empty list is only logged, so the cache and entranceItems keep their
                    // previous values.
                    if (it.isNotEmpty()) {
                        CacheManager.getInstance().saveEntranceItems(it, true)
                        MLog.info(TAG, "Load Server Entrance Data Success: %s", it.size)
                        entranceItems.postValue(it)
                    } else {
                        MLog.warn(TAG, "Load Entrance Data is Empty!")
                    }
                }, LoadErrorConsumer)
    }


    /**
     * Repeats the whole load, including the asset read.
     */
    fun reloadEntranceConfig() {
        loadEntranceConfig()
    }


    /**
     * 重置草稿中的Filter
     */
    fun removeWaterMaskInDraft() {
        MLog.info(TAG, "removeWaterMaskInDraft")
        // Does nothing unless an export has stored currentFilter and the engine exists. In that
        // case the engine is reset with the saved config and the same config is written back into
        // the draft's private export data.
        if (!TextUtils.isEmpty(currentFilter)) {
            if (mEffectHolder.getEffectEngine() != null) {
                mEffectHolder.getEffectEngine().resetFilterConfig(currentFilter)
                val curDraftId = editDraftController.curDraftId
                val exposePrivate = editDraftController.draftDao.getExposePrivate(curDraftId)
                //移除水印滤镜
                exposePrivate.filter = currentFilter
                editDraftController.draftDao.updateExposePrivate(curDraftId, exposePrivate)
                // Cleared so a later expose event does not reset the filter a second time.
                currentFilter = ""
            }
        }
    }

    /**
     * 视频保存为草稿
     */
    fun saveVideo(saveCover: Boolean, needSaveLocal: Boolean, publishText: String, flag2: Boolean, stickers: List<StickerConfig>): Boolean {
        // While the copy flag is set, this call only clears the flag and returns false, so the
        // next call goes ahead.
        if (CommonPref.instance().getBoolean(PrefKeys.DRAFT_COPING, false)) {
            CommonPref.instance().putBoolean(PrefKeys.DRAFT_COPING, false)
            return false
        }
        val recordStats = RecordStatistics.recordStats
        // Stores the start time; onExposeEvent later replaces it with the elapsed export time.
        recordStats.lastUpdateTime = SystemClock.elapsedRealtime()
        MLog.error(TAG, "saveVideo for %s", editDraftController.curDraftId)
        val draftController = editDraftController
        this.needSaveLocal = needSaveLocal
        val ld = draftController.draftDao
        val draftId = draftController.curDraftId
        val localVideo = ld.getLocalVideo(draftId)
        // Without a stored video, nothing is exported and the call returns false.
        if (localVideo == null) {
            MLog.error(TAG, "Could not get Local Video for draft: %s", draftController.curDraftId)
            return false
        }
        localVideo.uploadWay = 2
        localVideo.needSaveLocal = needSaveLocal
        localVideo.expose.target.upResDesc = publishText
        localVideo.buildMaterialInfo(recordStats.faceIds, recordStats.magicMusicIds, recordStats.needReset)
        // The upload way, save flag and material info are mirrored onto the export target, with
        // the upload way stored as a string.
        localVideo.expose.target.uploadWay = localVideo.uploadWay.toString()
        localVideo.expose.target.needSaveLocal = needSaveLocal
        localVideo.expose.target.materialInfo = localVideo.materialInfo
        // True only means that export was requested; the outcome arrives later through
        // exportState.
        runExport(localVideo, stickers)
        return true
    }

    /**
     * errorCode is not read. The method logs the camera facing code and applies stickers named by
     * the magic music ids joined with #, so ids 4 and 7 give 4#7.
     */
    fun reportCameraStatistic(errorCode: String) {
        val recordStats = RecordStatistics.recordStats
        Logger2.info("VideoEditViewModel", "camera ${recordStats.facingCode}")
        StickerManager.applyStickers(recordStats.magicMusicIds.joinToString("#"))
    }

    /**
     * 将图片合并成视频序列
     */

    @Throws(Exception::class)
    fun writeEffectFile(effectDir: String, imgs: List<File>, imgInterval: Int) {
        // Fills the placeholders of the template that createTempPath unpacked into effectDir:
        // image count, quoted and comma-joined absolute paths, frame interval, and a fresh UUID.
        // For example, /x/a.png and /x/b.png become "/x/a.png","/x/b.png" once the trailing comma
        // is dropped.
        val effectFilePath = effectDir + File.separator + "myeffect.ofeffect"
        try {
            val file = File(effectFilePath)
            val inputStream = FileInputStream(file)
            // Reads the whole template in a single call into a buffer sized from the file length.
            var fileContent = ByteArray(file.length().toInt())
            inputStream.read(fileContent)
            inputStream.close()
            var reqBodyContent = String(fileContent, Charset.forName("UTF-8"));
            var imgCount = "${imgs.size}"
            var imgPath = ""
            for (imgFile in imgs) {
                imgPath += "\"${imgFile.absolutePath}\","
            }
            // Drops the trailing comma. With no images, the path list stays empty and the count is
            // 0.
            if (imgPath.length > 0) {
                imgPath = imgPath.substring(0, imgPath.length - 1)
            }
            reqBodyContent = reqBodyContent.replace("\$PNG_COUNT\$", imgCount)
            reqBodyContent = reqBodyContent.replace("\$PNG_ARRAY_STRING\$", imgPath)
            reqBodyContent = reqBodyContent.replace("\$PNG_TIMEINTERVAL\$", "${imgInterval}")
            reqBodyContent = reqBodyContent.replace("\$UUID\$", "${UUID.randomUUID()}")
            // Overwrites the template in place, so a second call on the same folder finds no
            // placeholders left.
            FileOutputStream(file).use { fos ->
                fos.write(reqBodyContent.toByteArray())
            }
        } catch (e: Exception) {
            // Rethrown unchanged, so applyFrameEffect can log the error and skip the sticker.
            throw e;
        }
    }


    /**
     * @brief 设置贴纸效果
     *
     * @param imageFiles 贴纸的图片文件列表
     * @param imageFrameInterval 要设置显示贴纸的时间间隔，帧数
     */
    fun applyFrameEffect(imageFiles: List<File>, transformValues: StickerConfig.TransformValues,
                         imageFrameInterval: Int, eff: EffectEngine) {

        // Each call unpacks a fresh template folder named by the current time.
        var effectPath = createTempPath()
        try {
            writeEffectFile(effectPath, imageFiles, imageFrameInterval)
        } catch (e: Exception) {
            // The template still holds its placeholders, so this sticker is left out.
            MLog.error(TAG, e)
            return
        }
        // Throws NullPointerException when no .ofeffect file is present.
        val path: String = findEffectFile(effectPath)!!

        // updateFilterConfig targets the filter id returned here. The map holds the effect path, a
        // two-value long array, a true flag, the translation pair, the scale and the rotation,
        // under the engine's numeric keys.
        val x = eff.addFilter(14, "-1")
        val filterConfig = HashMap<Int, Any?>()
        filterConfig.put(1, path);
        filterConfig.put(64, longArrayOf(0L, 99999L));
        filterConfig.put(8192, true);
        filterConfig.put(32, floatArrayOf(transformValues.translateX, transformValues.translateY));
        filterConfig.put(1024, transformValues.scale);
        filterConfig.put(4096, transformValues.rotation);
        eff.updateFilterConfig(x, filterConfig);

    }

    /**
     * 找到具体的贴纸文件
     */
    fun findEffectFile(path: String): String? {
        // Returns the first entry whose name ends in .ofeffect, joined to path with a slash.
        // Returns null when the folder is missing or no entry matches.
        val dirFile = File(path)
        if (!dirFile.exists()) {
            return null
        }

        for (file in dirFile.listFiles()) {
            val fileName: String = file.getName()
            if (fileName.endsWith(".ofeffect")) {
                return path + "/" + file.getName()
            }
        }

        return null
    }

    /**
     * Inserts the file into the media store and then broadcasts a scan request. A missing file
     * throws IOException instead.
     */
    @Throws(Exception::class)
    fun scanMediaFile(file: File) {
        if (file.exists()) {
            // The media store takes a concrete type, not a wildcard.
            var mediaType = if (file.name.endsWith(".mp4")) {
                "video/mp4"
            } else {
                "image/jpeg"
            }
            val context = getApplication<Application>()
            val cr = context.contentResolver
            cr?.run {
                // Names ending in .mp4 get video/mp4 and all others get image/jpeg, but both go
                // into the external video table.
                val builder = ContentValues()
                builder.put(MediaStore.Video.VideoColumns.TITLE, file.name)
                builder.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, file.name)
                builder.put(MediaStore.Video.VideoColumns.DATA, file.absolutePath)
                builder.put(MediaStore.Video.VideoColumns.SIZE, file.length())
                builder.put(MediaStore.Video.VideoColumns.MIME_TYPE, mediaType)

                //插入到Media中去
                val uri = cr?.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, builder)
            }

            //通知刷新Sdcard
            val scannerIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            // The broadcast carries a file Uri for the same path that was inserted.
            val contentUri = Uri.fromFile(file)
            scannerIntent.data = contentUri
            context.sendBroadcast(scannerIntent)
        } else {
            throw IOException("File NOT exist! ${file.absolutePath}")
        }
    }

    /**
     * 截取视频关键帧
     */
    fun captureVideoShots(sampleCount: Int): MutableList<String> {
        // Lists the non-empty files in the draft folder, sorts them by name and interpolates them
        // toward sampleCount. It then scales each index from 0 to sampleCount onto that result.
        val coverFiles =
                File(editDraftController.getDraftPath(draftId))
                        .listFiles(NonEmptyFileFilter) ?: arrayOf()
        coverFiles?.sortWith(FileNameComparator)
        // An empty folder is only logged and the sampling still runs. A path is added only when
        // the scaled index falls inside the list, so fewer than sampleCount paths can come back.
        if (coverFiles?.isNullOrEmpty() == true) {
            MLog.error(TAG, "catpureVideoShot Failed! CoverList isEmpty")
        }
        val fileList = ImageFileInterpolateHelper.interpolate(coverFiles, sampleCount)
        MLog.info(TAG, "catpureVideoShot count: %s", fileList.size)
        // The size here is only an initial capacity; one entry is added for each in-range index.
        val shots = ArrayList<String>(sampleCount)
        for (index in 0 until sampleCount) {
            //如果fileList比给定的sampleCount小，需要补齐, 将每帧的值变换到源数组
            val sampleIndex = ScaleUtils.scaleValue(index, sampleCount, fileList.size)
            if (sampleIndex < fileList.size) {
                val file = fileList[sampleIndex]
                val localPath = file.absolutePath
                MLog.debug(TAG, "[sample:%s] Path: %s", sampleIndex, localPath)
                shots.add(localPath)
            }

        }
        return shots
    }


    fun loadCaptureShots() {
        // The file work runs on the calling thread and setValue is used, so this must be called on
        // the main thread.
        captureShots.setValue(captureVideoShots(VideoRecordConstants.frameRate))
    }

    /**
     * 文件复制，不处理异常
     * @param sourceFile 原始文件路径
     *
     * @param targetFile 目标文件路径
     *
     */
    @Throws(IOException::class)
    fun copyFileInternal(sourceFile: File, targetFile: File) {
        // Creates missing parent folders before copying. A missing source throws IOException.
        if (sourceFile.exists()) {
            val newDir = targetFile.parentFile
            // 目标目录不存在则创建
            if (!newDir.exists()) {
                newDir.mkdirs()
            }
            BitmapFileWriter.copyFile(sourceFile, targetFile)
        } else {
            throw IOException("File NOT exist! ${sourceFile.absolutePath}")
        }
    }

    /**
     * Always emits true. Copy and scan failures are logged here and never reach the error
     * consumer. A failed copy posts a failed export state.
     */
    fun copyFileAsync(sfile: File, dfile: File) = Observable.create<Boolean> {
        // copied tells a failed copy, which posts state 1, apart from a failed media scan after a
        // good copy, which is only logged.
        var copied = false
        try {
            copyFileInternal(sfile, dfile)
            copied = true
            if (needSaveLocal) {
                scanMediaFile(dfile)
            }
        } catch (e: Throwable) {
            MLog.warn(TAG, "Failed to Copy File!", e)
            if (!copied) {
                exportState.postValue(MaterialResult(1))
            }
        }
        it.onNext(true)
        it.onComplete()
    }

    /**
     * 文件复制，不处理异常
     * @param sfile 原始文件路径
     *
     * @param dfile 目标文件路径
     *
     */
    fun copyVideoFile(sfile: File, dfile: File): Boolean {
        // result is true only when createNewFile made a new target here; a target that already
        // exists leaves it false. The copy starts afterward on the IO scheduler, and its outcome
        // never changes this value.
        var result: Boolean = false
        if (!dfile.exists()) {
            try {
                result = dfile.createNewFile()
            } catch (e: Exception) {

            }
        }
        copyFileAsync(sfile, dfile).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(CopySuccessConsumer, CopyErrorConsumer)
        return result
    }


    /**
     * Unsubscribes so message events no longer reach this model once it is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        //取消监听事件
        Sly.unSubscribe(this)
    }

    /**
     * Code 18 posts state 3. Code 19 records the duration, restores the draft filter, posts state
     * 1 and reports. Code 20 records the duration, restores the filter, sets the video to stage 49
     * and status 3, saves it, copies the output and reports. Other codes are ignored.
     */
    @MessageBinding
    fun onExposeEvent(exposeEvent: ExposeEvent) {
        MLog.info(TAG, "Receive ${editDraftController.curDraftId} ExposeEvent: ${exposeEvent} $this")
        val exposePrivate = editDraftController.editPrivate
        val ld = editDraftController.draftDao
        val draftId = editDraftController.curDraftId
        // Read before the branch so the success case can log the destination.
        val exportFile = ld?.getExposePrivate(draftId);
        when (exposeEvent.event) {
            18 -> {
                exportState.postValue(MaterialResult(3))
            }
            19 -> {
                MLog.info(TAG, "Export Failed")
                val recordStats = RecordStatistics.recordStats
                // Turns the start time stored by saveVideo into an elapsed time; for example, a
                // start at 1000 ms and now at 5000 ms leave 4000.
                recordStats.lastUpdateTime = SystemClock.elapsedRealtime() - recordStats.lastUpdateTime
                removeWaterMaskInDraft()
                exportState.postValue(MaterialResult(1))
                reportCameraStatistic("2")
            }
            20 -> {
                MLog.info(TAG, "Export Succeeded")
                val recordStats = RecordStatistics.recordStats
                recordStats.lastUpdateTime = SystemClock.elapsedRealtime() - recordStats.lastUpdateTime
                removeWaterMaskInDraft()

                //成功导出视频
                val video = editDraftController.draftDao.getLocalVideo(draftId)
                MLog.info(TAG, "Export Success! exportFile:  ${exportFile!!.dst}")
                //草稿状态表示为成功
                video!!.stage = 49
                video!!.status = 3
                LocalVideoAccessor.getInstance().saveVideo(video!!)
                saveExportedVideo(video!!)

                reportCameraStatistic("1")
            }
        }
    }

    fun createTempPath(): String {
        // getOutputDir ends with a separator, giving <output>/.temp/<time>; without it the app's
        // own cache folder stands in.
        val bgOutputDir = "${getOutputDir() ?: "${application.cacheDir}${File.separator}"}.temp${File.separator}${BasicConfig.getCurrentMilliSecondFormat()}"
        // Unpacks the sticker effect template into the new folder, where writeEffectFile then
        // edits it.
        BitmapFileWriter.unzipAsset(BasicConfig.getInstance().getAppContext(), "stickerEffect.zip", bgOutputDir)
        return bgOutputDir
    }

    /**
     * Stores the engine's filter config, the music path and a watermark value of 1 in the draft's
     * private export data, then asks the expose service to start. Because of its own subscribeOn,
     * this step runs on the main thread even inside runExport's IO chain.
     */
    private fun startExport(eff: EffectEngine, bgMusic: String): Observable<String> {
        return Observable.just("export")
                .doOnNext {
                    MLog.info(TAG, "start export")
                    val ld = editDraftController.draftDao
                    val draftId = editDraftController.curDraftId
                    val exposePrivate = ld.getExposePrivate(draftId)
                    val filterConfig = eff.filterConfig
                    val effectPath = eff.getEffectPath()
                    MLog.debug(TAG, "[filterConfig:%s]", filterConfig)
                    MLog.debug(TAG, "[magicAudioFilePath:%s]", bgMusic)
                    exposePrivate!!.filter = filterConfig
                    exposePrivate.magicSound = bgMusic
                    exposePrivate.upHashWaterMark = 1
                    ld!!.updateExposePrivate(draftId, exposePrivate)
                    // Skipped when the service lookup returned null.
                    exposeService?.startExpose(exposePrivate.owner, draftId, true)
                }
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    }

    /**
     * 导出
     */
    @SuppressLint("CheckResult")
    fun runExport(video: LocalVideo, list: List<StickerConfig>) {
        // Order matters. The current filter is saved before stickers add filters, so
        // removeWaterMaskInDraft can restore it, and the target is reset and saved before
        // startExport writes new export data.
        Observable.just(mEffectHolder.getEffectEngine())
                .doOnNext {
                    currentFilter = it.filterConfig
                    for (item in list) {
                        applyFrameEffect(item.files, item.transform, item.index, it)
                    }
                }
                .doOnNext(ResetExposeConsumer(video))
                .flatMap {
                    // A missing audio path becomes an empty string.
                    val bgEffectPath = getEffectHolder().getAudioFilePath() ?: ""
                    startExport(it, bgEffectPath)
                }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(ExportStartConsumer, ExportErrorConsumer)
    }

    /**
     * 保存导出视频
     */
    fun saveExportedVideo(video: LocalVideo) {
        val target: ExposePrivate = video.expose.target
        // The copy is named by a seconds-resolution time stamp, so two saves in the same second
        // share a name.
        val videoDirPath = AppCacheFileUtil.getCacheDir("data")!!.getAbsolutePath()
        val timeStamp: String = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())
        val videoName = "$videoDirPath/$timeStamp" + ".mp4"
        val sourceFile = File(target!!.dst)
        val targetFile = File(videoName)
        val copyResult = copyVideoFile(sourceFile, targetFile)
        // State 2 with the path is posted as soon as the target file is created, before the
        // background copy finishes. A failed copy later posts state 1 from copyFileAsync.
        if (copyResult) {
            exportState.postValue(MaterialResult(2, targetFile.absolutePath));
        } else {
            exportState.postValue(MaterialResult(1));

        }
    }

    fun getExportState(): LiveData<MaterialResult> = exportState

    /**
     * Joins the asset's lines without newlines. Any read failure is logged and returns an empty
     * string, and the reader is closed in every case.
     */
    fun readAssetJson(fileName: String): String {
        var br: BufferedReader? = null
        try {
            val sb = StringBuilder()
            br = BufferedReader(InputStreamReader(application.assets.open(fileName), "utf-8"))
            var line: String? = br.readLine()
            while (line != null) {
                sb.append(line)
                line = br.readLine()
            }
            return sb.toString()
        } catch (e: Throwable) {
            Logger.error("VideoEditViewModel", "getJsonFromAssets", e)
            return ""
        } finally {
            BitmapFileWriter.closeQuietly(br)
        }
    }

    /**
     * 获取视频输出资源路径, 返回的绝对路径以"/"结尾
     * 如果系统无法提供，则返回null
     */
    fun getOutputDir(): String? {
        // A NullPointerException from the state query counts as storage not mounted.
        var state = try {
            Environment.getExternalStorageState()
        } catch (e: NullPointerException) {
            ""
        }
        var result: String? = null
        // Returns null when storage is not mounted, write permission is missing, or the folder
        // cannot be created.
        if (Environment.MEDIA_MOUNTED == state) {
            if (hasStoragePermission()) {
                result = "${RuntimeInfo.getAppContext().externalCacheDir}${File.separator}biugo/.output${File.separator}"
                val file = File(result)
                var created = file.exists()
                if (!created) {
                    created = file.mkdirs()
                }
                if (!created) {
                    result = null
                }
            }

        }
        return result
    }

    /**
     * Checks write permission for the calling process or for the app itself.
     */
    fun hasStoragePermission(): Boolean {
        val v = BasicConfig.getInstance().appContext.checkCallingOrSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return v == PackageManager.PERMISSION_GRANTED
    }

    fun getEffectHolder(): EffectHolder {
        return mEffectHolder
    }

    companion object {
        const val TAG = "VideoEditViewModel"
    }


    fun onTimeUpdate(curPos: Long) {
    }
}
