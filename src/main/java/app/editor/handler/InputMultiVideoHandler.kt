/*
 * Turns each filled slot of a multi-video input into a Modification in the collector, pairing the
 * slot's resource path with the user's picked file. Video picks keep the user's trim range, sizes
 * and crop rect, while image picks go to handleImage. handleImage reuses an image that already has
 * the output size and otherwise scales it into a temporary file. complete() is called once after
 * the loop, and also when the list is empty; image failures are logged and reported, not passed to
 * the listener.
 */
package app.editor.handler

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import app.editor.modification.Modification
import app.log.Logger
import app.jalvevan.JalveVan
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.ai.material.videoeditor3.ui.component.InputMultiVideoComponent
import com.ai.material.videoeditor3.ui.component.bean.VideoData
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.pojo.InputMultiBean
import com.yy.bi.videoeditor.utils.VeImageAutoScaleUtils
import java.io.File

class InputMultiVideoHandler(context: Context, inputResourcePath: String) :
    InputComponentHandler<InputMultiVideoComponent>() {

    private val resourcePath = inputResourcePath

    /**
     * 获取图片的大小
     *
     * @param path 图片路径
     *
     * @return 带有图片宽高的 Options
     */
    private fun getImageSize(path: String): BitmapFactory.Options {
        val options = BitmapFactory.Options()
        // Set inJustDecodeBounds to true to avoid allocating memory
        options.inJustDecodeBounds = true
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight; on a failed decode they are -1, which never equals a real output size, so
        // handleImage falls through to scaling.
        BitmapFactory.decodeFile(path, options)
        return options
    }

    /**
     * 将素材内的相对路径转换为资源目录下的绝对路径
     */
    fun resolvePath(path: String?): String? {
        // Returns null when the path can't be resolved; callers here apply !!, which throws for
        // that case.
        return VideoEditOptions.getResAbsolutePath(resourcePath, path)
    }

    override fun process2(
        inputComponent: InputMultiVideoComponent,
        listener: InputListener,
        modificationCollector: ModificationCollector
    ) {
        val inputBean = inputComponent.inputBean2
        val videoList = inputComponent.videoList

        if (videoList.isEmpty()) {
            complete()
            return
        }

        // Number of template slots; the loop follows the template, so 3 slots with 2 picks fill
        // slots 0 and 1 only, and picks beyond the slot count are ignored.
        val duration = inputBean.multiPath.size

        for (i in 0 until duration) {
            if (i < videoList.size) {
                val multiBean = inputBean.multiPath[i]

                val videoData = videoList[i]

                if (videoData.isVideo()) {
                    val modification = Modification(
                        resolvePath(multiBean.path)!!,
                        videoData.filepath
                    ).apply {
                        trimStartTimeMs = videoData.startTimeMs
                        trimEndTimeMs = videoData.endTimeMs
                        srcWidth = videoData.srcWidth
                        srcHeight = videoData.srcHeight
                        outputWidth = videoData.outputWidth
                        outputHeight = videoData.outputHeight
                        rect = videoData.clipRect?.toRect()
                    }
                    modificationCollector.addModification(modification)
                } else {
                    handleImage(videoData, multiBean, modificationCollector)
                }
            }
        }

        complete()
    }

    /**
     * Two steps in order: reuse the image unchanged if it is already output-sized, else scale it.
     * Each step catches its own exception, so a failure to read the size still lets scaling run.
     */
    private fun handleImage(
        videoData: VideoData,
        multiBean: InputMultiBean,
        modificationCollector: ModificationCollector
    ) {
        // 容错处理
        try {
            val imageSizeOption = getImageSize(videoData.filepath)
            // 兼容一下就文件原先就是指定的宽高
            if (imageSizeOption.outWidth == videoData.outputWidth && imageSizeOption.outHeight == videoData.outputHeight) {
                val modification = Modification(
                    resolvePath(multiBean.path)!!,
                    videoData.filepath
                ).apply {
                    trimStartTimeMs = 0
                    trimEndTimeMs = multiBean.maxLength.toLong()
                    srcWidth = imageSizeOption.outWidth
                    srcHeight = imageSizeOption.outHeight
                    outputWidth = videoData.outputWidth
                    outputHeight = videoData.outputHeight
                    rect = videoData.clipRect?.toRect()
                }
                modificationCollector.addModification(modification)
                // Returning here keeps the scaling branch from adding a second modification for
                // the same slot.
                return
            }
        } catch (e: Exception) {
            Logger.error("InputMultiVideoHandler", "getImageSize failed.", e)
            JalveVan.getInstance().report.reportError(e)
        }

        // 缩放
        try {
            val srcFile = File(videoData.filepath)
            val destFile = File(resolvePath(multiBean.path)!!)
            // The temp name appends the source extension to the destination name, e.g. destination
            // a.png and source b.jpg give a.png.jpg in the destination's folder.
            val tempFile = File(destFile.parentFile, "${destFile.name}.${srcFile.extension}")
            val fillMode = VeImageAutoScaleUtils.parseFillMode(multiBean.autoScaleType)
            VeImageAutoScaleUtils.scaleImage(
                Uri.fromFile(File(videoData.filepath)),
                tempFile,
                videoData.outputWidth.toFloat(),
                videoData.outputHeight.toFloat(),
                fillMode
            )
            val modification = Modification(
                destFile.absolutePath,
                tempFile.absolutePath
            ).apply {
                trimStartTimeMs = 0
                trimEndTimeMs = multiBean.maxLength.toLong()
                srcWidth = videoData.outputWidth
                srcHeight = videoData.outputHeight
                outputWidth = videoData.outputWidth
                outputHeight = videoData.outputHeight
                rect = videoData.clipRect?.toRect()
            }
            modificationCollector.addModification(modification)
        } catch (e: Exception) {
            Logger.error("InputMultiVideoHandler", "scale image failed.", e)
            JalveVan.getInstance().report.reportError(e)
        }
    }

}
