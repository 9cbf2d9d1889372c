/*
 * Takes an image the user picked for one template input and writes it to that input's configured
 * resource path, at the configured size and format. On the way it can check for a face and save
 * landmarks, and it can cut a configured mask out of the image. It then derives extra assets from
 * the same final bitmap: segmentation or cat/dog masks, hair, sky, clothes, comic and cartoon
 * images. process2 drives the whole flow and calls each replace* helper in turn; every written
 * file is registered with the ModificationCollector. Failures go to the InputListener, and the
 * RECYCLE tags pair each bitmap allocation with the place it is released.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions

import app.editor.handler.InputCallback
import app.editor.handler.InputComponentHandler
import app.editor.handler.InputListener
import app.media.util.FileUtils
import app.media.util.decodeFile
import app.media.util.decodeUri
import app.media.util.recycleBitmap
import app.jalvevan.JalveVan

import app.common.util.thread.ThreadUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.io.File
import java.io.FileOutputStream
import java.util.Locale

import app.log.Logger

/**
 * inputResourcePath is the base against which every relative path from the input config is
 * resolved.
 */
class InputImageHandler(private val context: Context, private val inputResourcePath: String) :
    InputComponentHandler<InputImageComponent>() {
    /**
     * When set to true, process2 writes the picked image without applying the configured cutout
     * mask, even if one is configured.
     */
    var skipMask = false
    /**
     * The landmark file sits beside the target with its extension swapped; for example,
     * /res/face.jpg gives /res/face.landmark. It returns null only when the argument is null.
     */
    fun getLandmarkFile(file: File?): File? {
        return if (file != null) {
            File(file.parentFile, "${file.nameWithoutExtension}.landmark")
        } else null
    }

    /**
     * A null result is treated by process2 as a config error for path, or as a
     * NullPointerException via !! for the mask and derived-asset paths.
     */
    fun resolvePath(path: String?): String? {
        return VideoEditOptions.getResAbsolutePath(inputResourcePath, path)
    }

    /**
     * The steps are: validate the picked URI, resolve the target, optionally detect a face, clear
     * the target, decode, scale, optionally mask, compress, derive extra assets, complete() and
     * recycle. complete() is reached only when there is no image URI, when the path config error
     * occurs, or after every step succeeds.
     */
    override fun process2(
        inputComponent: InputImageComponent,
        inputListener: InputListener,
        modificationCollector: ModificationCollector
    ) {
        val source = inputComponent.inputBean2
        val inputUri = inputComponent.imageUri

        val inputPath = inputUri?.path
        // With no picked image, the input is finished through complete() with only a log line and
        // no error.
        if (inputUri == null || inputPath == null) {
            Logger.info("InputImageHandler", "inputUri is null")
            complete()
            return
        }

        // Unlike the later failures, this config error calls both onError and complete().
        val targetFile = File(resolvePath(source.path) ?: run {
            inputListener.onError(
                inputComponent, VideoEditException(
                    "inputList config error, check $.path",
                    "inputList config error, check $.path"
                ), null
            )
            complete()
            return
        })
        Logger.info("InputImageHandler", "targetPath=$targetFile")
        if (source.needFace) {
            // getLandmarkFile returns null only when no target file is given, and that case is
            // reported the same way as a failed face detection.
            val landmarkFile = getLandmarkFile(targetFile)
            if (landmarkFile == null || !JalveVan.getInstance().venus.detectFaceAndSaveLandmark(
                    inputPath,
                    landmarkFile.absolutePath
                )
            ) {
                //人脸识别失败
                val error = VideoEditException(
                    context.getString(R.string.video_editor_video_face_image_invalid),
                    "face not detect"
                )
                // On a failed face check, the callback reopens the image picker on the main
                // dispatcher once the error has been handled; complete() is not called here.
                inputListener.onError(inputComponent, error, object : InputCallback {
                    override fun onFinish() {
                        GlobalScope.launch(Dispatchers.Main) {
                            inputComponent.launchImagePicker()
                        }
                    }
                })
                return
            }
            // The landmark file is registered only after detection succeeded and wrote it.
            landmarkFile?.let { modificationCollector.addFileModification(it, it) }
        }

        // The old target is removed before decoding, so if decoding fails below, no target file
        // remains. The parent directory must exist before FileOutputStream can create the file.
        FileUtils.forceDelete(targetFile)
        FileUtils.mkdirsIfNeeded(targetFile.parentFile)

        // RECYCLE: #5
        var bitmap = decodeUri(context, inputUri) ?: run {
            val error = VideoEditException(
                context.getString(R.string.video_editor_copy_image_failed),
                "Copy Image failed from $inputUri, InputStream is null"
            )
            inputListener.onError(inputComponent, error, null)
            JalveVan.getInstance().report.reportError(error)
            return
        }

        // Scaling happens when either width or height differs from the configured size; only a
        // bitmap matching in both dimensions is written at its decoded size.
        if (bitmap.width != source.width || bitmap.height != source.height) {
            // Passing false as the filter argument turns off bilinear filtering. For example, a
            // 1080x1920 decode with a configured 720x1280 size is scaled down to 720x1280. The
            // identity check before recycling guards against createScaledBitmap handing back the
            // same instance.
            val scaledBitmap = Bitmap.createScaledBitmap(
                bitmap, source.width, source.height,
                false
            )
            // RECYCLE: #6
            if (bitmap != scaledBitmap) recycleBitmap(bitmap)
            bitmap = scaledBitmap
        }

        // Copy File
        try {
            FileOutputStream(targetFile).use {
                // The mask is applied only when skipMask is false and a mask path is configured.
                // If that path cannot be resolved, the !! throws, and the outer catch reports it
                // as a copy failure.
                if (!skipMask) {
                    if (!source.mask.isNullOrEmpty()) {
                        val maskFile = File(resolvePath(source.mask)!!)
                        // RECYCLE: #7
                        val maskBitmap = decodeFile(context, maskFile) ?: run {
                            val error = VideoEditException(
                                context.getString(R.string.video_editor_mask_image_invalid),
                                "Mask Image is invalid!${maskFile.absolutePath}"
                            )
                            inputListener.onError(inputComponent, error, null)
                            JalveVan.getInstance().report.reportError(error)
                            return
                        }

                        // RECYCLE: #8
                        val correctedBitmap = applyCutoutMask(bitmap, maskBitmap)

                        // RECYCLE: #7
                        if (maskBitmap != correctedBitmap) recycleBitmap(maskBitmap)
                        // RECYCLE: #6
                        if (bitmap != correctedBitmap) recycleBitmap(bitmap)

                        bitmap = correctedBitmap
                    }
                }

                // The format follows the target's extension, compared with ".png" ignoring case,
                // so ".PNG" also gives PNG. Every other extension is written as JPEG, and both
                // formats use quality 100.
                if ((".png").equals(source.pathExtension(), true)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                }
                it.flush()
                // The target is registered while the stream is still open, after the explicit
                // flush.
                modificationCollector.addFileModification(targetFile, targetFile)
            }

            // The derived assets run after the target stream is closed, and all of them read the
            // final scaled and masked bitmap. The segment mask and the cat/dog mask both write
            // <name>_mask.png beside the target; for /res/a.jpg that is /res/a_mask.png. When both
            // flags are set, the cat/dog mask, written second, replaces the segment mask file.
            if (source.needSegmentMask) {
                replaceSegmentMask(modificationCollector, bitmap, targetFile)
            }

            if (source.needCatDogMask) {
                replaceCatDogMask(modificationCollector, bitmap, targetFile)
            }

            // Each configured asset path is resolved before use. An unresolvable path throws
            // through !!, which lands in the catch below and skips complete().
            if (!source.hair.isNullOrEmpty()) {
                replaceHairFile(modificationCollector, bitmap, resolvePath(source.hair)!!)
            }

            if (!source.sky.isNullOrEmpty()) {
                replaceSkyFile(modificationCollector, bitmap, resolvePath(source.sky)!!)
            }

            if (!source.clothes.isNullOrEmpty()) {
                replaceClothesFile(modificationCollector, bitmap, resolvePath(source.clothes)!!)
            }

            if (!source.comic.isNullOrEmpty()) {
                replaceComicFile(modificationCollector, bitmap, resolvePath(source.comic)!!)
            }

            if (!source.cartoon.isNullOrEmpty()) {
                replaceCartoonFile(modificationCollector, bitmap, resolvePath(source.cartoon)!!)
            }

            // The shared bitmap is recycled only after every derived-asset helper has finished
            // reading it.
            complete()
            // RECYCLE: #5
            recycleBitmap(bitmap)
        } catch (e: Exception) {
            // Any exception in this block, including one from the !! lookups or from compress,
            // becomes a copy-failure error for the listener and is also reported.
            Logger.info("InputImageHandler", "handleBySelf Failed")
            JalveVan.getInstance().report.reportError(e)
            inputListener.onError(
                inputComponent,
                VideoEditException(context.getString(R.string.video_editor_copy_image_fail), e),
                null
            )
        }
    }

    /**
     * create bitmap from back bitmap and mask bitmap
     *
     * @param background source bitmap
     * @param mask areas to cut out of the background
     * @return the masked bitmap
     */
    fun applyCutoutMask(background: Bitmap, mask: Bitmap): Bitmap {
        // DST_OUT keeps the background only where the mask is transparent. A mask pixel with alpha
        // 255 makes the result pixel fully transparent, one with alpha 128 leaves roughly half the
        // background's alpha, and one with alpha 0 leaves the background unchanged. The mask is
        // drawn unscaled at (0,0), so it only affects the overlapping area.
        val paint = Paint()
        paint.isAntiAlias = true
        // ARGB_8888 is required so that the cut-out areas can hold transparency.
        val result = Bitmap.createBitmap(background.width, background.height, Bitmap.Config.ARGB_8888)
        val targetCanvas = Canvas(result)
        targetCanvas.drawBitmap(background, 0f, 0f, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        targetCanvas.drawBitmap(mask, 0f, 0f, paint)
        return result
    }

    /**
     * The cartoon result carries a status and a message as well as the image. A null result is
     * only logged, while a non-zero status or a missing image is also shown to the user. Write
     * failures are only logged as a warning, not reported.
     */
    fun replaceCartoonFile(collector: ModificationCollector, bitmap: Bitmap, filePath: String) {
        // 是否需要漫画协议
        val result = JalveVan.getInstance().venus.fetchCartoon(bitmap)
        if (result == null) {
            Logger.info("InputImageHandler", "replaceCartoonFile fetchCartoon = null")
            return
        }
        val image = result.image
        if (result.status != 0 || image == null) {
            // The toast text combines the message and the status, for example "busy(3)", and it is
            // posted through the main-thread handler.
            ThreadUtils.getMainHandler().post {
                JalveVan.getInstance().toast.text("${result.message}(${result.status})")
            }
            Logger.info("InputImageHandler", "replaceCartoonFile fetchCartoon = null")
            return
        }
        try {
            FileUtils.ensureFolderExists2(filePath)
            FileOutputStream(filePath).use {
                // The extension is lower-cased with Locale.US, so "A.PNG" is written as PNG; every
                // other extension is written as JPEG.
                if (filePath.lowercase(Locale.US).endsWith(".png")) {
                    image.compress(Bitmap.CompressFormat.PNG, 100, it)
                } else {
                    image.compress(Bitmap.CompressFormat.JPEG, 100, it)
                }
            }
            collector.addPathModification(filePath, filePath)
        } catch (ignore: Exception) {
            Logger.warn("InputImageHandler", "replaceCartoonFile failed")
        } finally {
            // RECYCLE
            if (image != bitmap) recycleBitmap(image)
        }
    }

    /**
     * The mask file always sits beside the target as <name>_mask.png and is always PNG, whatever
     * the target's own format.
     */
    fun replaceCatDogMask(
        modificationCollector: ModificationCollector,
        bitmap: Bitmap,
        targetFile: File
    ) {
        // RECYCLE
        val catDogMask = JalveVan.getInstance().venus.fetchCatDogMask(bitmap, false) ?: run {
            Logger.info("InputImageHandler", "replaceCatDogMask fetchCatDogMask = null")
            return;
        }
        val catDogMaskFile = File(
            targetFile.parentFile,
            "${targetFile.nameWithoutExtension}_mask.png",
        )
        try {
            FileUtils.mkdirsIfNeeded(catDogMaskFile)
            FileOutputStream(catDogMaskFile).use {
                catDogMask.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            modificationCollector.addFileModification(
                catDogMaskFile,
                catDogMaskFile
            )
        } catch (ignore: Exception) {
            Logger.error("InputImageHandler", "replaceCatDogMask failed", ignore)
            JalveVan.getInstance().report.reportError(ignore)
        } finally {
            // RECYCLE
            if (catDogMask != bitmap) recycleBitmap(catDogMask)
        }
    }

    /**
     * The clothes result is always written as PNG, whatever the extension of filePath. Failures
     * are logged and reported but do not stop process2.
     */
    fun replaceClothesFile(
        modificationCollector: ModificationCollector,
        bitmap: Bitmap,
        filePath: String
    ) {
        // 是否需要换衣服协议
        // RECYCLE
        val fetchClothes = JalveVan.getInstance().venus.fetchClothes(bitmap) ?: run {
            Logger.info("InputImageHandler", "replaceClothesFile fetchClothes = null")
            return;
        }
        try {
            FileUtils.ensureFolderExists2(filePath)
            FileOutputStream(filePath).use {
                fetchClothes.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            modificationCollector.addPathModification(filePath, filePath)
        } catch (ignore: Exception) {
            Logger.error("InputImageHandler", "replaceClothesFile failed", ignore)
            JalveVan.getInstance().report.reportError(ignore)
        } finally {
            // RECYCLE
            if (fetchClothes != bitmap) recycleBitmap(fetchClothes)
        }
    }

    /**
     * Unlike the other helpers, this one registers the path inside the use block, before the
     * stream is closed. Write failures are only logged as a warning.
     */
    fun replaceComicFile(modificationCollector: ModificationCollector, bitmap: Bitmap, filePath: String) {
        // 是否需要漫画协议
        // RECYCLE
        val fetchComic = JalveVan.getInstance().venus.fetchComic(bitmap) ?: run {
            Logger.info("InputImageHandler", "replaceComicFile fetchComic = null")
            return;
        }
        try {
            FileUtils.ensureFolderExists2(filePath)
            FileOutputStream(filePath).use {
                if (filePath.lowercase(Locale.US).endsWith(".png")) {
                    fetchComic.compress(Bitmap.CompressFormat.PNG, 100, it)
                } else {
                    fetchComic.compress(Bitmap.CompressFormat.JPEG, 100, it)
                }
                modificationCollector.addPathModification(filePath, filePath)
            }
        } catch (ignore: Exception) {
            Logger.warn("InputImageHandler", "replaceComicFile failed")
        } finally {
            // RECYCLE
            if (fetchComic != bitmap) recycleBitmap(fetchComic)
        }
    }

    /**
     * The hair result is always written as PNG at the configured path. Failures are logged and
     * reported, and the result bitmap is recycled in every case unless it is the input itself.
     */
    fun replaceHairFile(modificationCollector: ModificationCollector, bitmap: Bitmap, filePath: String) {
        // 是否需要头发分割协议
        // RECYCLE
        val fetchHair = JalveVan.getInstance().venus.fetchHair(bitmap) ?: run {
            Logger.info("InputImageHandler", "replaceHairFile fetchHair = null")
            return;
        }
        try {
            FileUtils.ensureFolderExists2(filePath)
            FileOutputStream(filePath).use {
                fetchHair.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            modificationCollector.addPathModification(filePath, filePath)
        } catch (ignore: Exception) {
            Logger.error("InputImageHandler", "replaceHairFile failed", ignore)
            JalveVan.getInstance().report.reportError(ignore)
        } finally {
            // RECYCLE
            if (fetchHair != bitmap) recycleBitmap(fetchHair)
        }
    }

    /**
     * The mask shares its <name>_mask.png file name with the cat/dog mask, so whichever helper
     * runs last owns that file.
     */
    fun replaceSegmentMask(
        modificationCollector: ModificationCollector,
        bitmap: Bitmap,
        targetFile: File
    ) {
        val segmentMask =
            JalveVan.getInstance().venus.fetchSegmentMask(bitmap, false) ?: run {
                Logger.info("InputImageHandler", "replaceSegmentMask fetchSegmentMask = null")
                return;
            }
        // RECYCLE
        val segmentMaskFile = File(
            targetFile.parentFile,
            "${targetFile.nameWithoutExtension}_mask.png",
        )
        try {
            FileUtils.mkdirsIfNeeded(segmentMaskFile)
            FileOutputStream(segmentMaskFile).use {
                segmentMask.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            modificationCollector.addFileModification(
                segmentMaskFile,
                segmentMaskFile
            )
        } catch (ignore: Exception) {
            Logger.error("InputImageHandler", "replaceSegmentMask failed", ignore)
            JalveVan.getInstance().report.reportError(ignore)
        } finally {
            // RECYCLE
            if (segmentMask != bitmap) recycleBitmap(segmentMask)
        }
    }

    /**
     * The sky result is always written as PNG at the configured path, and any failure is logged
     * and reported without affecting the main target.
     */
    fun replaceSkyFile(modificationCollector: ModificationCollector, bitmap: Bitmap, filePath: String) {
        // 是否需要天空置换协议
        // RECYCLE
        val fetchSky = JalveVan.getInstance().venus.fetchSky(bitmap) ?: run {
            Logger.info("InputImageHandler", "replaceSkyFile fetchSky = null")
            return;
        }
        try {
            FileUtils.ensureFolderExists2(filePath)
            FileOutputStream(filePath).use {
                fetchSky.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            modificationCollector.addPathModification(filePath, filePath)
        } catch (ignore: Exception) {
            Logger.error("InputImageHandler", "replaceSkyFile failed", ignore)
            JalveVan.getInstance().report.reportError(ignore)
        } finally {
            // RECYCLE
            if (fetchSky != bitmap) recycleBitmap(fetchSky)
        }
    }
}
