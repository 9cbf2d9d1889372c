/*
 * Registers the single video or image the user picked as a Modification for the template's path.
 * process2 checks, in order, that data exists, that the destination resolves and that the source
 * file is readable. Missing data completes without change; the other two failures report a
 * VideoEditException and call listener.onError without complete(). Videos keep the user's trim
 * window and images are shown from 0 to the bean's maxLength; both carry the user's sizes and crop
 * rect.
 */
package app.editor.handler

import android.content.Context
import app.editor.modification.Modification
import app.jalvevan.JalveVan
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.ai.material.videoeditor3.ui.component.InputVideoExComponent
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import java.io.File

class InputVideoExHandler(context: Context, inputResourcePath: String) :
    InputComponentHandler<InputVideoExComponent>() {

    private val appContext = context
    private val resourcePath = inputResourcePath

    /**
     * 将素材内的相对路径转换为资源目录下的绝对路径
     */
    fun resolvePath(path: String?): String? {
        return VideoEditOptions.getResAbsolutePath(resourcePath, path)
    }

    override fun process2(
        inputComponent: InputVideoExComponent,
        listener: InputListener,
        modificationCollector: ModificationCollector
    ) {
        val inputBean = inputComponent.inputBean2
        val videoData = inputComponent.videoData
        if (videoData == null) {
            // No pick means nothing to replace, so this completes without a modification.
            complete()
            return
        }

        val dstPath = resolvePath(inputBean.path)
        if (dstPath == null) {
            val e = VideoEditException(
                appContext.getString(R.string.video_editor_file_error),
                "destination path can not be resolved."
            )
            listener.onError(inputComponent, e, null)
            JalveVan.getInstance().report.reportError(e)
            return
        }
        val dstFile = File(dstPath)
        val srcFile = File(videoData.filepath)
        // Both a missing file and one without read permission take this error path.
        if (!srcFile.exists() || !srcFile.canRead()) {
            val e = VideoEditException(
                appContext.getString(R.string.video_editor_file_error),
                "file is not exist or can not read."
            )
            listener.onError(inputComponent, e, null)
            JalveVan.getInstance().report.reportError(e)
            return
        }

        if (videoData.isVideo()) {
            // run returns its last expression, this, so it yields the same configured object apply
            // would.
            val modification = Modification(
                dstFile.absolutePath,
                srcFile.absolutePath
            ).run {
                trimStartTimeMs = videoData.startTimeMs
                trimEndTimeMs = videoData.endTimeMs
                srcWidth = videoData.srcWidth
                srcHeight = videoData.srcHeight
                outputWidth = videoData.outputWidth
                outputHeight = videoData.outputHeight
                rect = videoData.clipRect?.toRect()
                this
            }
            modificationCollector.addModification(modification)
        } else {
            val modification = Modification(
                dstFile.absolutePath,
                srcFile.absolutePath
            ).run {
                // Images get a fixed range from 0 to the bean's maxLength, e.g. maxLength 3000
                // gives 0 to 3000, ignoring any user trim.
                trimStartTimeMs = 0
                trimEndTimeMs = inputBean.maxLength.toLong()
                srcWidth = videoData.srcWidth
                srcHeight = videoData.srcHeight
                outputWidth = videoData.outputWidth
                outputHeight = videoData.outputHeight
                rect = videoData.clipRect?.toRect()
                this
            }

            modificationCollector.addModification(modification)
        }

        complete()
    }
}
