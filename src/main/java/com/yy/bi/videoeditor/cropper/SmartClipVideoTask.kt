/*
 * Splits a set of input videos and images into clips whose lengths come from the caller's list,
 * writes each clip to a file and emits the finished clips in the order of that list. clipVideos
 * reads each input's size and duration, spreads the requested lengths over the inputs with a
 * weighted random draw, and gives each clip a random start inside a proportional window of its
 * source. It then runs clipVideo for one clip at a time, with an io thread waiting on a latch
 * while each clip's callbacks arrive on the main thread. Video inputs are cut by a transcoder or a
 * muxer. Image inputs are either rendered as a still video or put into an effect template, whose
 * background video is trimmed, rendered with the effect and then restored from a backup copy.
 */
package com.yy.bi.videoeditor.cropper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.os.Environment
import com.yy.bi.videoeditor.pojo.InputBean
import app.log.Logger
import app.media.util.FileUtils
import com.common.utils.file.MediaTypes
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.editor.clip.ClipParams
import app.editor.clip.ClipVideoInfo
import app.editor.clip.InputVideoInfo
import com.zalsaza.mediarecord.ImageUtils
import app.jalvevan.JalveVan
import app.video.editor.EffectFileUtils
import com.zalsaza.mediarecord.MuxerClipper
import app.video.editor.TranscodeHelper
import com.zalsaza.mediarecord.EffectEditor
import com.zalsaza.mediarecord.MediaListener
import com.zalsaza.mediarecord.VideoComposer
import app.media.config.SdkConfig
import app.config.NamedValue
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

/**
 * Holds only the context and the cache directory, so each call to clipVideos works on its own
 * lists; the template path changes files under the caller's resPath and puts back only the
 * background video afterwards.
 */
class SmartClipVideoTask(private val context: Context) {
    /**
     * Every clip's output file is created directly in this directory on external storage;
     * clipVideos makes sure it exists before naming outputs.
     */
    private val cacheDir = Environment.getExternalStorageDirectory().toString() + "/biugo/.clipvideo"

    companion object {
        private const val TAG = "SmartClipVideoTask"
    }

    /**
     * Decides how an input is cut: images become video of the clip's length, videos are trimmed
     * from a random start.
     */
    enum class InputMediaType {
        TYPE_VIDEO,
        TYPE_IMAGE
    }

    /**
     * Copies the template background to backupvideo.mp4 in resPath so restoreBackupVideo can put
     * the untrimmed original back; the background path is resPath joined directly with
     * backgroundPath, with no separator added, as everywhere else here.
     */
    private fun backupVideo(videoInfo: ClipVideoInfo) {
        val backupFile = videoInfo.resPath + File.separator + "backupvideo.mp4"
        FileUtils.copyFile(
            videoInfo.resPath + videoInfo.imageEffect?.backgroundPath,
            backupFile
        )
    }

    /**
     * @param videoLengthList 裁剪段的时长
     * 将裁剪段进行合理的随机分配，平均随机挐到区间
     */
    private fun assignClipsToSegments(
        clipInfo: ArrayList<InputVideoInfo>,
        videoLengthList: List<Long>
    ) {
        // The copy is used up as clips are handed out, so the caller's list stays unchanged.
        val tempClipList = java.util.ArrayList<Long>()
        tempClipList.addAll(videoLengthList)
        // The sum of all input durations, with images adding 0, is the upper bound of the draw
        // below, so a video wins a clip with a chance of about duration/(total+1).
        var total = 0L
        for (input in clipInfo) {
            total += input.duration
        }
        for (i in clipInfo.indices) {
            val input = clipInfo[i]
            // The last input in the sorted list takes every clip still left, whether or not it is
            // long enough for them.
            if (i + 1 == clipInfo.size) {
                input.clipList.addAll(tempClipList)
            } else {
                // Walking indices from the end lets removeAt(j) drop an entry without shifting the
                // entries not yet visited; in [2000, 3000, 5000], removing index 2 leaves index 0
                // and 1 where they were.
                for (j in tempClipList.indices.reversed()) {
                    // An image takes exactly one clip, the last one still left, and stops looking.
                    if (input.type == InputMediaType.TYPE_IMAGE) {
                        val clipTime = tempClipList.removeAt(j)
                        input.clipList.add(clipTime)
                        break
                    } else if (input.duration >= tempClipList[j]) {
                        // Worked example: an input of 4000 ms with total 10000 rolls 0..10000 for
                        // a 3000 ms clip and keeps it only on a roll of 4000 or less, so it may
                        // end up with no clips at all.
                        val rand = randomInt(0, total.toInt())
                        Logger.info(
                            "SmartClipVideoTask",
                            "i = " + j + ", 随机数min = 0, max = " + total.toInt() + ", random = " + rand + ", duration = " + input.duration
                        )
                        // A losing roll leaves the clip in the list for the inputs after this one.
                        if (rand <= input.duration) {
                            val clipTime = tempClipList.removeAt(j)
                            input.clipList.add(clipTime)
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the InputVideoInfo for one path, or returns null when it can't be read, which makes
     * clipVideos skip that input.
     */
    private fun createClipInfo(inputFile: String, clipParams: ClipParams): InputVideoInfo? {
        var inputMediaType = InputMediaType.TYPE_VIDEO
        if (MediaTypes.isImage(inputFile)) {
            inputMediaType = InputMediaType.TYPE_IMAGE
            return try {
                val options = BitmapFactory.Options()
                // Only the header is decoded, so outWidth and outHeight are filled without loading
                // pixels; images are given duration 0.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(inputFile, options)
                val width = options.outWidth
                val height = options.outHeight
                InputVideoInfo(inputFile, clipParams.keepSource, clipParams.skipCheck, 0, width, height, inputMediaType)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        var retriever: MediaMetadataRetriever? = null
        try {
            retriever = MediaMetadataRetriever()
            retriever.setDataSource(inputFile)
            // A missing or non-numeric metadata value throws here, falls to the catch below and
            // makes the method return null.
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toLong()
            val videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
            val videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
            val videoRotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION).toInt()
            // Width and height are swapped for a rotation of 90 or 270 so they describe the frame
            // as shown; a 1920x1080 stream with rotation 90 gives 1080x1920.
            val trueWidth = (if (videoRotation == 270 || videoRotation == 90) videoHeight else videoWidth)
            val trueHeight = (if (videoRotation == 270 || videoRotation == 90) videoWidth else videoHeight)
            return InputVideoInfo(inputFile, clipParams.keepSource, clipParams.skipCheck, duration, trueWidth, trueHeight, inputMediaType)
        } catch (e1: Exception) {
            e1.printStackTrace()
        } finally {
            // The retriever is released on both the return path and the error path.
            retriever?.release()
        }
        return null
    }

    /**
     * Turns one image clip into the clip's output video and reports through clipVideo's emitter:
     * with no image effect the image becomes a still video, otherwise it fills the effect template
     * and addEffect renders it.
     */
    private fun imageToVideo(clipVideoInfo: ClipVideoInfo, clipParams: ClipParams, emitter: ObservableEmitter<ClipVideoInfo>) {
        Logger.info(TAG, "imageToVideo")
        val imageEffect = clipVideoInfo.imageEffect
        if (null == imageEffect) {
            val tempDir = JalveVan.getInstance().getCache().tempDir
            val path = tempDir.absolutePath
            //将输入图片转换为固定宽高1000的文件
            val format = ImageUtils.getFormat(clipVideoInfo.inputInfo.path)
            // This first value is replaced on every branch below; dest ends as the scaled copy, or
            // as the original path when scaling fails.
            var dest = path + ".png"
            // The scaled copy is named by the current time in ms so it never overwrites the source
            // image.
            val newPath = path + File.separator + System.currentTimeMillis()
            if (format === Bitmap.CompressFormat.PNG) {
                if (ImageUtils.scaleToPng(clipVideoInfo.inputInfo.path, "$newPath.png", 1000, true)) {
                    dest = "$newPath.png"
                } else {
                    dest = clipVideoInfo.inputInfo.path
                }
            } else if (ImageUtils.scaleToJpg(clipVideoInfo.inputInfo.path, "$newPath.jpg", 1000, true)) {
                dest = "$newPath.jpg"
            } else {
                dest = clipVideoInfo.inputInfo.path
            }
            // Reading dest again gives the scaled image's width and height; if that read fails,
            // the original clipVideoInfo supplies the size below.
            val videoInfo = createClipInfo(dest, clipParams)
            val realVideoInfo =
                videoInfo?.let {
                    clipVideoInfo.total.let { it1 ->
                        ClipVideoInfo(
                            it,
                            clipVideoInfo.clipRange,
                            clipVideoInfo.outputPath,
                            clipVideoInfo.imageEffect,
                            clipVideoInfo.resPath,
                            clipVideoInfo.index,
                            it1
                        )
                    }
                }
            val videoComposer = VideoComposer(context)
            videoComposer.setFrameRate(30.0f)
            videoComposer.setListener(object : MediaListener {
                override fun onError(code: Int, message: String?) {
                    Logger.info(TAG, "image to video failure. p0 = $code, p1 = $message")
                    emitter.onError(Throwable(message))
                    emitter.onComplete()
                }

                override fun onEnd() {
                    Logger.info(TAG, "image to video finish.")
                    // Only a scaled temporary copy is deleted; when scaling failed, dest is the
                    // caller's own file and is kept.
                    if (dest != clipVideoInfo.inputInfo.path) {
                        FileUtils.deleteFile(dest)
                    }
                    // The original clipVideoInfo is emitted rather than the one built from the
                    // scaled image; both share outputPath, so the caller gets the rendered file.
                    emitter.onNext(clipVideoInfo)
                    emitter.onComplete()
                }

                override fun onProgress(progress: Float) {
                }

                override fun onExtraInfo(what: Int, message: String?) {
                }
            })
            val info = realVideoInfo ?: clipVideoInfo
            Logger.info(TAG, "使用压缩后的图片" + info + " 进行裁剪")
            // The image is shown for clipRange.second seconds; image clips always start at 0 in
            // clipVideos, so a 3000 ms clip becomes one 3.0 s segment.
            videoComposer.setSegments(arrayListOf(NamedValue(info.inputInfo.path, info.clipRange.second.toFloat() / 1000f)))
            videoComposer.setSize(info.inputInfo.width, info.inputInfo.height)
            videoComposer.setOutputPath(info.outputPath)
            videoComposer.start()
        } else {
            //备份原背景视频
            backupVideo(clipVideoInfo)
            // imageFormat is read from the template image path before that file is deleted and
            // replaced below.
            val imagePath: String = clipVideoInfo.resPath + imageEffect.imagePath
            val imageFormat = ImageUtils.getFormat(imagePath)
            Logger.info(TAG, "replaceImage = $imagePath")

            /* 替换原图片 */
            FileUtils.deleteFile(imagePath)
            // The input is written to the template image's path, in the input's own format when
            // the template file's extension matches it, otherwise in the format held in
            // imageFormat.
            val inputImageFormat = ImageUtils.getFormat(clipVideoInfo.inputInfo.path)
            val effectPath: String = clipVideoInfo.resPath + imageEffect.effectPath
            val effectTrackPath: String = clipVideoInfo.resPath + imageEffect.locusKeyframe
            Logger.info(TAG, "effectPath = $effectPath")
            // The width of the replacement image comes from the first entry of the effect file
            val imageList = EffectFileUtils.parseFilterSizes(effectPath)
            val size = imageList.getOrNull(0)
            // Falls back to the input's own width when the effect file lists no sizes.
            val targetWidth = size?.width?.toInt() ?: clipVideoInfo.inputInfo.width
            if (inputImageFormat === Bitmap.CompressFormat.PNG && imagePath.endsWith(".png")) {
                ImageUtils.convertToPng(clipVideoInfo.inputInfo.path, imagePath, targetWidth)
            } else if (inputImageFormat === Bitmap.CompressFormat.JPEG && (imagePath.endsWith(".jpg") || imagePath.endsWith(".jpeg"))) {
                ImageUtils.convertToJpg(clipVideoInfo.inputInfo.path, imagePath, targetWidth)
            } else if (imageFormat === Bitmap.CompressFormat.PNG) {
                Logger.info(TAG, "输出图片类型为png，开始图片转换, src = " + clipVideoInfo.inputInfo.path + ", dest = " + imagePath)
                ImageUtils.convertToPng(clipVideoInfo.inputInfo.path, imagePath, targetWidth)
            } else {
                Logger.info(TAG, "输出图片类型为jpg，开始图片转换, src = " + clipVideoInfo.inputInfo.path + ", dest = " + imagePath)
                ImageUtils.convertToJpg(clipVideoInfo.inputInfo.path, imagePath, targetWidth)
            }
            // Clip length in ms; for an image clip clipRange.first is 0, so this equals
            // clipRange.second.
            val clipTime = (clipVideoInfo.clipRange.second - clipVideoInfo.clipRange.first).toInt()
            // The effect and its keyframe track are set to the clip length before rendering.
            EffectFileUtils.changeEffectDuration(effectPath, effectTrackPath, clipTime)
            val bgVideoPath: String = clipVideoInfo.resPath + imageEffect.backgroundPath
            Logger.info(TAG, "backgroundPath = $bgVideoPath")
            // The trimmed background is written beside the original and then moved over it, so
            // addEffect reads the trimmed copy from backgroundPath.
            val newBgVideoPath: String = clipVideoInfo.resPath + "cliptime_" + clipTime + ".mp4"
            Logger.info(TAG, "start clip background video, clip time = $clipTime")
            // audioEnabled picks the transcoder, which cuts from 0 for clipTime/1000 seconds;
            // otherwise MuxerClipper cuts the same span given in ms.
            if (clipVideoInfo.inputInfo.audioEnabled) {
                TranscodeHelper.Builder.create()
                    .timeRange(0f, clipTime / 1000f)
                    .paths(bgVideoPath, newBgVideoPath)
                    .build()
                    .transcode2()
                    .subscribe(
                        { success: Boolean ->
                            Logger.info(TAG, "clip background video : $success")
                            if (success) {
                                FileUtils.deleteFile(bgVideoPath)
                                // addEffect starts only once the trimmed background is in place.
                                FileUtils.moveFile(newBgVideoPath, bgVideoPath)
                                addEffect(clipVideoInfo, emitter)
                            } else {
                                // On failure the original is put back from the backup, so the
                                // template can still serve the next clip.
                                restoreBackupVideo(clipVideoInfo)
                                emitter.onError(Throwable("clip fail"))
                                emitter.onComplete()
                            }
                        },
                        { throwable: Throwable ->
                            restoreBackupVideo(clipVideoInfo)
                            emitter.onError(throwable)
                        }
                    )
            } else {
                Logger.info(TAG, "clip background video start. using muxer clip")
                try {
                    // Start and end are in ms; for an image clip this is 0 to the clip length, the
                    // same span the transcoder branch uses.
                    MuxerClipper.clip(
                        bgVideoPath,
                        newBgVideoPath,
                        clipVideoInfo.clipRange.first.toInt(),
                        clipVideoInfo.clipRange.second.toInt(),
                        true,
                        true,
                        emitter
                    )
                    Logger.info(TAG, "clip background video finish.")
                    FileUtils.deleteFile(bgVideoPath)
                    FileUtils.moveFile(newBgVideoPath, bgVideoPath)
                    addEffect(clipVideoInfo, emitter)
                } catch (e: IOException) {
                    Logger.info(TAG, "clip with excetion, msssage = " + e.message)
                    e.printStackTrace()
                    // An IOException also restores the backup before the error is reported.
                    restoreBackupVideo(clipVideoInfo)
                    emitter.onError(Throwable(e.message))
                    emitter.onComplete()
                }
            }
        }
    }

    /**
     * [realMin, realMax]范围的随机整数
     */
    private fun randomInt(realMin: Int, realMax: Int): Int {
        val min = realMin
        val max = realMax
        // Both bounds are inclusive: Math.random() stays below 1, so the product truncates to
        // 0..max-min; min 0 and max 2 yield 0, 1 or 2 with equal chance.
        return min + (Math.random() * (max - min + 1)).toInt()
    }

    /**
     * Undoes the trim by deleting the current background file and moving backupvideo.mp4 over it;
     * the move result is only logged.
     */
    private fun restoreBackupVideo(videoInfo: ClipVideoInfo) {
        val backupFile = videoInfo.resPath + File.separator + "backupvideo.mp4"
        val backgroundPath: String = videoInfo.resPath + videoInfo.imageEffect?.backgroundPath
        FileUtils.deleteFile(backgroundPath)
        val moveSuccess: Boolean = FileUtils.moveFile(backupFile, backgroundPath)
        Logger.info(TAG, "move file success = $moveSuccess")
    }

    /**
     * Builds one ClipVideoInfo per requested length and clips them all inside one subscription on
     * an io thread, emitting one list with only the clips that succeeded, in config.clipList
     * order; resPath is the root for image-effect template files.
     */
    fun clipVideos(
        config: ClipParams,
        inputBean: InputBean?,
        resPath: String?
    ): Observable<ArrayList<ClipVideoInfo>>? {
        return Observable.create(ObservableOnSubscribe<ArrayList<ClipVideoInfo>> { emitter ->
            val clipInfo = ArrayList<InputVideoInfo>()
            var total = 0L
            for (input in config.inputList) {
                val info = createClipInfo(input, config)
                if (info != null) {
                    clipInfo.add(info)
                    total += info.duration
                }
            }
            // The order comes from InputVideoInfo's own comparison; it decides which input is last
            // in assignClipsToSegments and so takes every leftover clip.
            Collections.sort(clipInfo)
            for (input in clipInfo) {
                Logger.info(TAG, "duration = " + input.duration + "")
            }
            FileUtils.ensureDir(cacheDir)
            val videoInfos = ArrayList<ClipVideoInfo>()
            // Fills each input's clipList; from here on each requested length belongs to exactly
            // one input.
            assignClipsToSegments(clipInfo, config.clipList)
            var index = 0
            for (input in clipInfo) {
                // Sum of this input's clip lengths, used to split its source into one window per
                // clip.
                var clipTotal = 0L
                for (time in input.clipList) {
                    clipTotal += time
                }
                // Fraction of the source already given to this input's earlier clips.
                var start = 0.0f
                for (time in input.clipList) {
                    val startFactor: Float = time / clipTotal.toFloat()
                    // Image clips always start at 0; a video whose clips fit starts no earlier
                    // than the share used so far.
                    val minStart = if (input.type == InputMediaType.TYPE_IMAGE) 0 else if (clipTotal < input.duration) {
                        (start * input.duration).toInt()
                    } else {
                        0
                    }
                    //i片段开始的最大位置
                    val maxStart = if (input.type == InputMediaType.TYPE_IMAGE) 0 else if (clipTotal < input.duration) {
                        ((start + startFactor) * input.duration - time).toInt()
                    } else {
                        (input.duration - time).toInt()
                    }
                    // Worked example: a 10000 ms video given clips of 2000 and 3000 ms (total
                    // 5000) gets windows 0..4000 and 4000..10000, so the first start is drawn from
                    // 0..2000 and the second from 4000..7000 and the clips never overlap; when the
                    // clips don't fit, each start is drawn from 0..duration-time.
                    val rand = randomInt(minStart, maxStart)
                    // Start and start plus length in ms; the length is what matches this entry
                    // back to a requested duration below.
                    val clipRange = Pair(rand.toLong(), rand + time)
                    var effect: InputBean.ImageEffect? = null
                    if (input.type == InputMediaType.TYPE_IMAGE) {
                        val imageEffect = inputBean?.imageEffect
                        if (null != imageEffect) {
                            // Picks one of the bean's image effects at random; an empty list gives
                            // index 0, getOrNull yields null and the image takes the still-video
                            // path.
                            val effectIndex = randomInt(0, imageEffect.size - 1)
                            effect = imageEffect.getOrNull(effectIndex)
                        }
                    }
                    // A random number and the time in ms are written side by side as decimal
                    // digits to name the output file.
                    val outputPath = cacheDir + File.separator + randomInt(0, Short.MAX_VALUE.toInt()) + System.currentTimeMillis() + ".mp4"
                    // This index is replaced in request order before clipping; the last argument
                    // is the total count of requested clips.
                    videoInfos.add(ClipVideoInfo(input, clipRange, outputPath, effect, resPath, ++index, config.clipList.size))
                    start += startFactor
                }
            }
            val clipVideoInfos = ArrayList<ClipVideoInfo>()
            val clipIndex = AtomicInteger()
            // Walks the requested lengths in the caller's order so results come out in that order;
            // for equal lengths the first remaining match is used and then removed, so each
            // duplicate gets its own clip.
            for (time in config.clipList) {
                var removeIndex = -1
                for (clipVideoInfo in videoInfos) {
                    if (time != clipVideoInfo.clipRange.second - clipVideoInfo.clipRange.first) {
                        continue
                    }
                    // The latch holds the io thread until the clip's success or error callback
                    // runs on the main thread, so clips run one after another.
                    val downLatch = CountDownLatch(1)
                    // Indexes count from 1 in request order.
                    clipVideoInfo.index = clipIndex.incrementAndGet()
                    clipVideo(clipVideoInfo, config)
                        .subscribe(
                            { videoInfo1: ClipVideoInfo ->
                                clipVideoInfos.add(videoInfo1)
                                downLatch.countDown()
                            }
                        ) { throwable: Throwable ->
                            Logger.error(TAG, "clip fail", throwable.localizedMessage)
                            // A failed clip is only logged; it is left out of the result and the
                            // loop goes on.
                            downLatch.countDown()
                        }
                    try {
                        downLatch.await()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    removeIndex = videoInfos.indexOf(clipVideoInfo)
                    break
                }
                // Removing the used entry stops a later equal length from reusing it.
                videoInfos.removeAt(removeIndex)
            }
            // Emits once with every successful clip, or with an empty list if all of them failed.
            emitter.onNext(clipVideoInfos)
            emitter.onComplete()
        })
            .subscribeOn(Schedulers.io())
    }

    /**
     * Renders the trimmed background with the clip's effect file into outputPath, and on both end
     * and error puts the original background back from the backup.
     */
    private fun addEffect(clipVideoInfo: ClipVideoInfo, emitter: ObservableEmitter<ClipVideoInfo>) {
        Logger.info(TAG, "video add effect")
        SdkConfig.disableMemoryMode()
        val imageEffect = clipVideoInfo.imageEffect
        val editor = EffectEditor(
            context.applicationContext,
            clipVideoInfo.resPath + imageEffect?.backgroundPath,
            clipVideoInfo.outputPath,
            null
        )
        SdkConfig.setUseMediaExportSession(false)
        editor.setFrameRate(22)
        // Editor duration in seconds from the clip length in ms; 3000 ms gives 3.0.
        editor.setDuration((clipVideoInfo.clipRange.second - clipVideoInfo.clipRange.first) / 1000f)
        val enging = editor.filterEngine
        val filterId = enging.findFilter(8, "-1")
        val params: MutableMap<Int, Any> = HashMap()
        // The effect file under resPath is passed as parameter key 1 of the filter found above.
        params[1] = clipVideoInfo.resPath + imageEffect?.effectPath
        enging.setParams(filterId, params)
        editor.setListener(object : MediaListener {
            override fun onError(code: Int, msg: String?) {
                Logger.info(TAG, "video add effect error, code = $code, msaage = $msg")
                editor.release()
                restoreBackupVideo(clipVideoInfo)
                emitter.onError(Throwable(msg))
                emitter.onComplete()
            }

            override fun onEnd() {
                Logger.info(TAG, "video add effect end")
                editor.release()
                // The restore runs before onNext, so the template background is whole again when
                // clipVideos starts the next clip.
                restoreBackupVideo(clipVideoInfo)
                emitter.onNext(clipVideoInfo)
                emitter.onComplete()
            }

            override fun onProgress(p: Float) {
                Logger.info(TAG, "progress: $p")
            }

            override fun onExtraInfo(what: Int, message: String?) {
            }
        })
        editor.start()
    }

    /**
     * Cuts one clip to its outputPath and emits it once; work is subscribed on an io thread and
     * results delivered on the main thread, where clipVideos' callbacks count down its latch.
     */
    private fun clipVideo(videoInfo: ClipVideoInfo, clipParams: ClipParams): Observable<ClipVideoInfo> {
        return Observable.create(ObservableOnSubscribe<ClipVideoInfo> { emitter ->
            val outputFile = File(videoInfo.outputPath)
            val parentFile = outputFile.parentFile
            // Creates the output folder when it is missing.
            if (!parentFile.exists()) {
                parentFile.mkdirs()
            }
            Logger.info(TAG, videoInfo.toString())
            // Images go to imageToVideo, which emits through this same emitter from its own
            // callbacks.
            if (videoInfo.inputInfo.type === InputMediaType.TYPE_IMAGE) {
                imageToVideo(videoInfo, clipParams, emitter)
            } else if (videoInfo.inputInfo.audioEnabled) {
                // The time range is start and length in seconds; clipRange (1500, 3500) gives 1.5
                // and 2.0.
                TranscodeHelper.Builder.create()
                    .timeRange(videoInfo.clipRange.first.toFloat() / 1000f, (videoInfo.clipRange.second.toFloat() - videoInfo.clipRange.first.toFloat()) / 1000f)
                    .paths(videoInfo.inputInfo.path, videoInfo.outputPath)
                    .audioMuted(videoInfo.inputInfo.videoEnabled)
                    .build()
                    .transcode2()
                    .subscribe({ success: Boolean ->
                        if (success) {
                            emitter.onNext(videoInfo)
                            emitter.onComplete()
                        } else {
                            emitter.onError(Throwable("clip fail"))
                        }
                    }) { throwable: Throwable -> emitter.onError(throwable) }
            } else {
                // MuxerClipper takes start and end in ms; onNext follows only after clip has
                // returned.
                try {
                    MuxerClipper
                        .clip(
                            videoInfo.inputInfo.path,
                            videoInfo.outputPath,
                            videoInfo.clipRange.first.toInt(),
                            videoInfo.clipRange.second.toInt(),
                            !videoInfo.inputInfo.videoEnabled,
                            true,
                            emitter
                        )
                    emitter.onNext(videoInfo)
                    emitter.onComplete()
                } catch (e: IOException) {
                    // Only IOException is caught here, and it is reported as the error of this
                    // clip.
                    emitter.onError(Throwable(e.message))
                    e.printStackTrace()
                }
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
