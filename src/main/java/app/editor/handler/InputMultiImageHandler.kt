/*
 * Prepares the image slots of a multi-image input: each slot paired with a chosen picture gets the
 * picture scaled into its resource file and, as the slot asks, a face landmark file, a
 * segmentation mask, a comic image and a cartoon image, with the files it generates registered in
 * the modification collector. process2 drives the loop over slots. syncInputParams and
 * isUnhandled, backed by handledHistory, let it skip slots whose picture and output are unchanged,
 * and recordHandled fills that history once a slot is done. Within one run, a slot showing the
 * same picture at the same size as an earlier finished slot copies that slot's files instead of
 * generating them again. The Venus service does the face, mask, comic and cartoon work; an
 * exception that escapes into process2 reports to the listener and ends the loop.
 */
package app.editor.handler

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import app.common.util.thread.ThreadUtils
import app.log.Logger
import app.media.util.FileUtils
import app.media.util.recycleBitmap
import app.jalvevan.JalveVan
import app.jalvevan.VenusService2
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.ai.material.videoeditor3.ui.component.InputMultiImageComponent
import com.dralavo.commonutil.util.UrlStringUtils
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.pojo.InputMultiBean
import com.yy.bi.videoeditor.utils.VeImageAutoScaleUtils
import tv.athena.util.RuntimeInfo
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

class InputMultiImageHandler(
    private val context: Context,
    private val inputResourcePath: String
) : InputComponentHandler<InputMultiImageComponent>() {

    /**
     * Posted to the main handler by replaceCartoon so the toast is shown from the main thread; the
     * text is the message followed by the status in brackets, so message "busy" with status 3
     * shows "busy(3)".
     */
    class ResultToast(private val result: VenusService2.CartoonResult) : Runnable {
        override fun run() {
            JalveVan.getInstance().getToast().text(result.message + "(" + result.status + ")")
        }
    }

    /**
     * Maps "<uri>_--_<source size>" to "<output absolute path>_--_<output length>" for every slot
     * finished by this handler instance; entries are only overwritten, never removed, so they
     * carry over between calls to process2.
     */
    private val handledHistory = HashMap<String, String>()

    /**
     * Walks slots and pictures in parallel up to the shorter of the two lists, and calls
     * complete() at the end whether the loop finished, skipped slots or stopped at the first
     * failure; with no visible images it completes at once.
     */
    override fun process2(
        inputComponent: InputMultiImageComponent,
        listener: InputListener,
        modificationCollector: ModificationCollector
    ) {
        val bean = inputComponent.inputBean2
        val uriImages = inputComponent.visibleImages

        if (uriImages == null) {
            complete()
            return
        }
        val inputMultiBeans = bean.multiPath

        val handledScaleTags = ArrayList<Boolean>(inputMultiBeans.size)
        // An ArrayList built with a capacity is still empty, so it is filled with false here;
        // otherwise handledScaleTags[i] = true below would throw an index error.
        for (i in inputMultiBeans.indices) handledScaleTags.add(java.lang.Boolean.valueOf(false))

        for (i in 0 until Math.min(inputMultiBeans.size, uriImages.size)) {
            val multiBean = inputMultiBeans[i]
            // Because i stays below uriImages.size, the modulo leaves i unchanged, so slot i
            // always takes picture i.
            val uri = uriImages[i % uriImages.size].uri
            val resolvePath = resolvePath(multiBean.path)
            // resolvePath must give a non-null path here; this line sits outside the try block, so
            // a null would escape process2 before complete() is called.
            val inputFile = File(resolvePath!!)
            // syncInputParams runs first for every slot and rewrites the bean's stored path, size
            // and hadLoaded flag even when it returns false; isUnhandled is asked only when that
            // check fails, and a true from either check skips the slot without touching its tag.
            if (syncInputParams(uri, multiBean) || !isUnhandled(uri, inputFile)) {
                continue
            }

            // The old output is deleted before regeneration, so if processing throws below, no
            // earlier output for this slot is left in place.
            FileUtils.forceDelete(inputFile)
            // Without autoScaleFit the scaler gets 0 for both sides instead of the bean's width
            // and height.
            val destWidth = if (multiBean.autoScaleFit) multiBean.width.toFloat() else 0f
            val destHeight = if (multiBean.autoScaleFit) multiBean.height.toFloat() else 0f
            try {
                //相同的图片避免重复分割和生成漫画贴纸
                var hadHandledExternalPath: String? = null
                var hadHandledComicPath: String? = null
                var hadHandledCartoonPath: String? = null
                var hadHandledMaskFile: File? = null
                // Only earlier slots finished in this same call can be reused: their tag must be
                // true, and the picture, width and height must all match. The first match wins.
                // For example, slots 0 and 2 both showing one picture at 512x512 let slot 2 copy
                // slot 0's files.
                for (j in 0 until i) {
                    val mergeBean = inputMultiBeans[j]
                    val mergeImageUri = uriImages[j % uriImages.size].uri
                    val hadGenerated = handledScaleTags[j]
                    if (hadGenerated
                        && mergeImageUri == uri
                        && mergeBean.width == multiBean.width
                        && mergeBean.height == multiBean.height
                    ) {
                        hadHandledExternalPath =
                            resolvePath(inputMultiBeans[j].path)
                        hadHandledComicPath =
                            resolvePath(inputMultiBeans[j].comic)
                        hadHandledCartoonPath =
                            resolvePath(inputMultiBeans[j].cartoon)
                        // The earlier slot's mask location is derived from its resolved output
                        // path, using the same naming rule that replaceSegmentMask used to write
                        // it.
                        hadHandledMaskFile = getMaskFile(File(hadHandledExternalPath!!))
                        break
                    }
                }

                // gen external res
                val scaler = VeImageAutoScaleUtils
                val fillMode = scaler.parseFillMode(multiBean.autoScaleType)
                // A reused output is copied, and if the copy fails the picture is scaled again, so
                // the slot still ends up with its own file.
                if (!TextUtils.isEmpty(hadHandledExternalPath)) {
                    if (!copyPathSafely(hadHandledExternalPath, inputFile.absolutePath)) {
                        scaler.scaleImage(
                            uri,
                            inputFile,
                            destWidth,
                            destHeight,
                            fillMode
                        )
                    }
                } else {
                    scaler.scaleImage(uri, inputFile, destWidth, destHeight, fillMode)
                }

                // gen face res
                if (multiBean.needFace)
                    // Landmarks are detected on the file just written, whether it was scaled or
                    // copied, and are never copied from an earlier slot.
                    replaceLandmark(inputFile, modificationCollector)

                // The bitmap named mask is the decoded slot image and serves as input for
                // segmentation, comic and cartoon. If decoding fails, all three are skipped, yet
                // the slot is still recorded and tagged as handled.
                val mask = BitmapFactory.decodeFile(inputFile.absolutePath)
                if (mask != null) {
                    // gen segment res
                    if (multiBean.needSegmentMask) {
                        Logger.info("InputMultiImageHandler", "start segment mask")
                        var useHadHandledMask = false
                        // The earlier mask is reused only if its file exists and the copy
                        // succeeds; copied masks are not added to the collector, only generated
                        // ones are.
                        if (hadHandledMaskFile != null && hadHandledMaskFile.exists()) {
                            useHadHandledMask =
                                copyFileSafely(
                                    hadHandledMaskFile,
                                    getMaskFile(inputFile)
                                )
                            Logger.infoFormat(
                                "InputMultiImageHandler",
                                "re-use segment mask %s. %s",
                                useHadHandledMask,
                                hadHandledMaskFile.absoluteFile
                            )
                        }

                        if (!useHadHandledMask) {
                            replaceSegmentMask(modificationCollector, mask, inputFile)
                            Logger.infoFormat(
                                "InputMultiImageHandler",
                                "generate segment mask %s.",
                                inputFile.absoluteFile
                            )
                        }
                    }
                    // gen comic res
                    if (!multiBean.comic.isNullOrEmpty()) {
                        Logger.info("InputMultiImageHandler", "start comic")
                        var useHadHandledComic = false
                        val comicFile = resolvePath(multiBean.comic)
                        // When the copy of an earlier comic fails, the comic is generated from the
                        // current bitmap instead.
                        if (hadHandledComicPath != null) {
                            useHadHandledComic = copyPathSafely(hadHandledComicPath, comicFile)
                            Logger.infoFormat(
                                "InputMultiImageHandler",
                                "re-use comic %s. %s",
                                useHadHandledComic,
                                hadHandledComicPath
                            )
                        }

                        if (!useHadHandledComic) {
                            replaceComic(modificationCollector, mask, comicFile!!)
                            Logger.infoFormat("InputMultiImageHandler", "generate comic finish %s.", comicFile)
                        }
                    }
                    // gen cartoon res
                    if (!multiBean.cartoon.isNullOrEmpty()) {
                        Logger.info("InputMultiImageHandler", "start cartoon")
                        var useHadHandledCartoon = false
                        val cartoonFile = resolvePath(multiBean.cartoon)
                        // Same reuse rule as for the comic, this time with the earlier slot's
                        // resolved cartoon path.
                        if (hadHandledCartoonPath != null) {
                            useHadHandledCartoon =
                                copyPathSafely(hadHandledCartoonPath, cartoonFile)
                            Logger.infoFormat(
                                "InputMultiImageHandler",
                                "re-use cartoon %s. %s",
                                useHadHandledCartoon,
                                cartoonFile
                            )
                        }

                        if (!useHadHandledCartoon) {
                            replaceCartoon(modificationCollector, mask, cartoonFile!!)
                            Logger.infoFormat(
                                "InputMultiImageHandler",
                                "generate cartoon finish %s.",
                                cartoonFile
                            )
                        }
                    }

                    // The bitmap is recycled only here, after all three generators have used it;
                    // replaceSegmentMask, replaceComic and replaceCartoon recycle only their own
                    // results.
                    if (!mask.isRecycled) {
                        mask.recycle()
                    }
                }

                // History is recorded after all outputs are written, so the stored length is that
                // of the final slot image.
                recordHandled(uri, inputFile)
                modificationCollector.addFileModification(inputFile, inputFile)
                // Tagging happens last, so a slot that threw partway is never used as a source for
                // reuse.
                handledScaleTags[i] = true
            } catch (e: Exception) {
                JalveVan.getInstance().getReport().reportError(e)
                val errorString = context.getString(R.string.video_editor_format_image_fail) + "(1)"
                listener.onError(inputComponent, VideoEditException(errorString, e), null)
                // The first failing slot stops the loop; later slots stay unprocessed, and
                // complete() still runs.
                break
            }
        }
        complete()
    }

    /**
     * Nothing is recorded when the source size is 0 (unknown) or the output is missing or empty.
     * Example: a source of 2048 bytes written to a 5000-byte file at /res/a.jpg stores
     * "<uri>_--_2048" mapped to "/res/a.jpg_--_5000".
     */
    private fun recordHandled(uri: Uri, dest: File?) {
        val sourceSize = getUriSize(uri)
        if (sourceSize > 0L) {
            if (dest != null && dest.exists() && dest.length() > 0L) {
                val key = "$uri" + "_--_" + sourceSize
                val value = dest.absolutePath + "_--_" + dest.length()
                handledHistory[key] = value
            }
        }
    }

    //记录源图片的路径和大小，返回该图片是否与上次记录的相同
    private fun syncInputParams(inputImageUri: Uri?, bean: InputMultiBean?): Boolean {
        // Only the first AI task and its first server parameter are consulted; any missing or
        // empty level in that chain gives false and leaves the bean unchanged.
        if (inputImageUri == null || bean == null) {
            return false
        }
        val size = getUriSize(inputImageUri)
        if (size > 0L) {
            val multiTasks = bean.aiTasks
            if (multiTasks != null && multiTasks.size > 0 && multiTasks[0] != null && multiTasks[0].serverInputCfg != null && multiTasks[0].serverInputCfg.params != null && multiTasks[0].serverInputCfg.params.size > 0) {
                val multiParams = multiTasks[0].serverInputCfg.params
                if (multiParams != null) {
                    // Both the URI text and the byte size must match the stored values, so the
                    // same URI pointing at a file of a different size counts as new.
                    val hadLoaded = (inputImageUri.toString() == multiParams[0].inputFilePath
                            && size == multiParams[0].inputFileSize)
                    multiParams[0].inputFileSize = size
                    multiParams[0].inputFilePath = inputImageUri.toString()
                    multiParams[0].hadLoaded = hadLoaded
                    return hadLoaded
                }
            }
        }
        return false
    }

    /**
     * Returns false only when the history has an entry for this URI and size and the current
     * output has the same path and length; an unknown size, a missing or empty output, or an
     * absent entry all give true.
     */
    private fun isUnhandled(inputUri: Uri, processedFile: File?): Boolean {
        val inputSize = getUriSize(inputUri)
        if (inputSize > 0L) {
            if (processedFile != null && processedFile.exists() && processedFile.length() > 0L) {
                val key = "$inputUri" + "_--_" + inputSize
                val value = processedFile.absolutePath + "_--_" + processedFile.length()
                val effectValue = handledHistory[key]
                if (effectValue != null) {
                    return value != effectValue
                }
            }
        }
        return true
    }

    /**
     * Gives false for a null argument or an IOException; any other exception passes up to the
     * caller, which in process2 is the slot's try block.
     */
    private fun copyFileSafely(from: File?, to: File?): Boolean {
        return try {
            from != null && to != null && FileUtils.copyFile(from, to)
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Same contract as copyFileSafely, applied to path strings.
     */
    private fun copyPathSafely(from: String?, to: String?): Boolean {
        return try {
            if (from != null && to != null) FileUtils.copyFileByPath(from, to) else false
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Puts the landmark file beside the given file, replacing only the last extension, so
     * /res/img.a.jpg gives /res/img.a.landmark; a missing file gives null.
     */
    private fun getLandmarkFile(mask: File?): File? {
        var landmarkFile: File? = null
        if (mask != null && mask.exists()) {
            val parentFile = mask.parentFile!!
            landmarkFile =
                File(parentFile.absolutePath + File.separator + mask.nameWithoutExtension + "." + "landmark")
        }
        return landmarkFile
    }


    /**
     * A "file" URI uses the file length when that is positive; any other URI, or a zero length,
     * falls back to the media store SIZE column. No row, or any exception, yields 0, which callers
     * treat as an unknown size.
     */
    private fun getUriSize(inputImageUri: Uri): Long {
        var size = 0L
        if ("file" == inputImageUri.scheme) {
            val fileSize = FileUtils.getFileLengthByPath(inputImageUri.path)
            if (fileSize > 0L) {
                return fileSize
            }
        }
        val resolver = RuntimeInfo.getAppContext().contentResolver
        val columns = arrayOf(MediaStore.MediaColumns.SIZE)
        try {
            val cursor = resolver.query(inputImageUri, columns, null, null, null)
            cursor.use {
                if (it != null && it.moveToFirst()) {
                    val col = it.getColumnIndex(MediaStore.MediaColumns.SIZE)
                    size = it.getLong(col)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

    private fun resolvePath(path: String?): String? {
        return VideoEditOptions.getResAbsolutePath(inputResourcePath, path)
    }

    /**
     * Unlike getLandmarkFile, this cuts the name at the first dot, so face.scaled.jpg gives
     * face_mask.png in the same folder. A name with its only dot at position 0 keeps its full
     * name, so .img gives .img_mask.png.
     */
    private fun getMaskFile(file: File): File {
        var name = file.name
        val suffixPosition = name.indexOf(".")
        if (suffixPosition > 0) {
            name = name.substring(0, suffixPosition)
        }
        name += "_mask.png"
        return File(file.parentFile, name)
    }

    private fun replaceSegmentMask(
        modificationCollector: ModificationCollector,
        origin: Bitmap,
        originFile: File
    ) {
        val maskFile: File
        maskFile = getMaskFile(originFile)
        val venusService = JalveVan.getInstance().getVenus()
        // A null mask means nothing is written. Exceptions thrown by this call are not caught here
        // and reach process2's handler.
        val segmentMask = venusService.fetchSegmentMask(origin, false)
        if (segmentMask != null) {
            try {
                val os = FileOutputStream(maskFile)
                os.use {
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    segmentMask.compress(
                        Bitmap.CompressFormat.PNG,
                        100,
                        it
                    )
                }
                modificationCollector.addFileModification(maskFile, maskFile)
            } catch (e: Exception) {
                Logger.errorWithCause("InputMultiImageHandler", "replaceSegmentMask failed.", e)
                JalveVan.getInstance().getReport().reportError(e)
            } finally {
                // The result is recycled unless the service handed back the input bitmap itself,
                // which the caller still owns and recycles later.
                if (segmentMask != origin) {
                    recycleBitmap(segmentMask)
                }
            }
        }

    }


    /**
     * Does nothing when the file is missing; any exception during detection or saving is logged
     * and swallowed, so a face failure never stops the slot.
     */
    private fun replaceLandmark(originFile: File?, modificationCollector: ModificationCollector) {
        if (originFile == null || !originFile.exists())
            return
        try {
            val landmarkPath = getLandmarkFile(originFile)?.absolutePath
            if (landmarkPath != null) {
                val venusService = JalveVan.getInstance().getVenus()
                venusService.detectFaceAndSaveLandmark(originFile.absolutePath, landmarkPath)
                modificationCollector.addPathModification(landmarkPath, landmarkPath)
            }
        } catch (e: Exception) {
            Logger.errorWithCause("InputMultiImageHandler", "replaceLandmarkFile failed", e)
        }

    }

    private fun replaceComic(
        modificationCollector: ModificationCollector,
        origin: Bitmap,
        filePath: String
    ) {
        val venusService = JalveVan.getInstance().getVenus()
        // A null result skips the comic, and process2 then still records the slot; exceptions from
        // this call are not caught here.
        val result = venusService.fetchComic(origin)
        if (result == null) {
            Logger.warn("InputMultiImageHandler", "replaceComicFile fetchComic = null")
            return
        }
        try {
            val os = FileOutputStream(filePath)
            os.use {
                // The output format follows the target extension, checked case-insensitively, so
                // .PNG writes PNG and anything else writes JPEG.
                if (filePath.toLowerCase(Locale.US).endsWith(".png")) {
                    result.compress(Bitmap.CompressFormat.PNG, 100, it)
                } else {
                    result.compress(Bitmap.CompressFormat.JPEG, 100, it)
                }
                modificationCollector.addPathModification(filePath, filePath)
            }
        } catch (e: Exception) {
            Logger.error("InputMultiImageHandler", "replaceComicFile failed")
        } finally {
            if (result != origin) {
                recycleBitmap(result)
            }
        }
    }

    private fun replaceCartoon(
        modificationCollector: ModificationCollector,
        origin: Bitmap,
        filePath: String
    ) {
        val venusService = JalveVan.getInstance().getVenus()
        val result = venusService.fetchCartoon(origin)
        if (result == null) {
            Logger.warn("InputMultiImageHandler", "replaceCartoonFile fetchCartoon = null")
            return
        }
        // A non-zero status or a missing image shows the service's message to the user and skips
        // the cartoon, and the slot still completes.
        if (result.status != 0 || result.image == null) {
            ThreadUtils.getMainHandler().post(ResultToast(result))
            Logger.warn("InputMultiImageHandler", "replaceCartoonFile fetchCartoon = null")
            return
        }


        try {
            val os = FileOutputStream(filePath)
            os.use {
                if (filePath.toLowerCase(Locale.US).endsWith(".png")) {
                    result.image.compress(Bitmap.CompressFormat.PNG, 100, it)
                } else {
                    result.image.compress(Bitmap.CompressFormat.JPEG, 100, it)
                }
            }
            // Unlike replaceComic, the path is registered only after the stream has closed.
            modificationCollector.addPathModification(filePath, filePath)
        } catch (e: Exception) {
            Logger.error("InputMultiImageHandler", "replaceCartoonFile failed")
        } finally {
            if (result.image != origin) {
                recycleBitmap(result.image)
            }
        }
    }

    class Marker
}
