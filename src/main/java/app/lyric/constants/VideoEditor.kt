/*
 * Serves as the entry point for the video editor. It registers the service factory, checks the
 * edit options and their directories, builds the editing fragment and sets how many hardware
 * decoders SkyApi may use. createFragment runs validateOptions before validateFiles, so null or
 * empty paths are rejected before any File is built from them. Each failed check throws
 * VideoEditException with a localized user message and a developer detail; a passing check returns
 * nothing. registerFactory must be called first, because validateOptions rejects a JalveVan
 * instance that has no factory.
 */
package app.lyric.constants

import android.content.Context
import app.jalvevan.ServiceFactory
import app.jalvevan.JalveVan
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.VideoEditFragment
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.pojo.VideoInputBean
import com.yy.skymedia.SkyApi
import androidx.fragment.app.Fragment
import java.io.File
import app.log.Logger

object VideoEditor {

    /**
     * Checks run in order and stop at the first failure. The number in parentheses after the user
     * message, 1 to 5, tells which check failed.
     */
    fun validateFiles(context: Context, options: VideoEditOptions) {
        //必须校验VE输入文件路径是否存在
        val inputDirFile = File(options.inputResourcePath)
        if (!inputDirFile.exists()) {
            throw VideoEditException(
                    "${context.getString(R.string.video_editor_file_error)}(1)",
                    "inputResourcePath:${options.inputResourcePath} is not exist.")
        }
        if (!inputDirFile.isDirectory) {
            throw VideoEditException(
                    "${context.getString(R.string.video_editor_file_error)}(2)",
                    "requires directory, but it's file.${options.inputResourcePath}")
        }
        // list() returns null when the directory cannot be read, and isNullOrEmpty treats that the
        // same as an empty directory.
        if (inputDirFile.list().isNullOrEmpty()) {
            throw VideoEditException(
                    "${context.getString(R.string.video_editor_file_error)}(3)",
                    "inputResourcePath:${options.inputResourcePath} has no file.")
        }

        //必须校验VE字体文件路径是否存在
        val fontResourcePathFile = File(options.fontResourcePath)
        // The font directory only has to exist and be a directory; unlike the input directory, it
        // may be empty.
        if (!fontResourcePathFile.exists()) {
            throw VideoEditException(
                    "${context.getString(R.string.video_editor_file_error)}(4)",
                    "fontResourcePath:${options.fontResourcePath} is not exist.")
        }
        if (!fontResourcePathFile.isDirectory) {
            throw VideoEditException(
                    "${context.getString(R.string.video_editor_file_error)}(5)",
                    "requires directory, but it's file.${options.fontResourcePath}")
        }
    }

    fun validateOptions(context: Context, options: VideoEditOptions?) {
        // Checked first, so a missing factory is reported even when options is also null.
        if (JalveVan.getInstance().factory == null) {
            throw VideoEditException("请先调用VideoEditorAPI.init()进行初始化", "请先调用VideoEditorAPI.init()进行初始化")
        }
        if (options == null) {
            throw VideoEditException(
                    context.getString(R.string.video_editor_params_error1),
                    "VideoEditOptions can not be null!")
        }

        if (options.inputResourcePath.isNullOrEmpty()) {
            throw VideoEditException(
                    context.getString(R.string.video_editor_params_error2),
                    "VideoEditOptions.inputResourcePath can not be null!")
        }

        if (options.outputVideoPath.isNullOrEmpty()) {
            throw VideoEditException(
                    context.getString(R.string.video_editor_params_error3),
                    "VideoEditOptions.outputVideoPath can not be null!")
        }

        // Only presence is checked here, so an empty inputBeanList passes.
        options.inputBeanList
                ?: throw VideoEditException(
                        context.getString(R.string.video_editor_params_error4),
                        "VideoEditOptions.inputListBean can not be null!")

        // Binding the non-null videoInputBean lets the following checks read its fields directly.
        val videoInputBean: VideoInputBean = options.videoInputBean ?: throw VideoEditException(
                context.getString(R.string.video_editor_params_error5),
                "VideoEditOptions.videoInputBean can not be null!")

        videoInputBean.videoPath
                ?: throw VideoEditException(
                        context.getString(R.string.video_editor_params_error6),
                        "VideoEditOptions.videoInputBean.videoPath can not be null!")

        // Either a single videoEffect or a multiVideoEffect is enough; the check fails only when
        // both are missing.
        if (videoInputBean.videoEffect == null && videoInputBean.multiVideoEffect == null) {
            throw VideoEditException(
                    context.getString(R.string.video_editor_params_error7),
                    "VideoEditOptions.videoInputBean.videoEffect can not be null!")
        }

        options.videoOutputBean
                ?: throw VideoEditException(
                        context.getString(R.string.video_editor_params_error8),
                        "VideoEditOptions.videoOutputBean can not be null!")
    }

    fun registerFactory(factory: Class<out ServiceFactory>) {
        JalveVan.getInstance().setFactory(factory)
    }

    fun createFragment(context: Context, options: VideoEditOptions): Fragment {
        // Both validators throw rather than return a result, so reaching newInstance means every
        // check passed.
        validateOptions(context, options)

        validateFiles(context, options)

        return VideoEditFragment.newInstance(options)
    }

    fun setUseSoftwareDecoder(mIsUseSoftwareDecoder: Boolean) {
        // true sets the hardware decoder limit to 0, so decoding falls to software; false allows
        // up to 3 hardware decoders.
        if (mIsUseSoftwareDecoder) {
            SkyApi.setMaxNumberOfHardwareDecoder(0)
            Logger.info("VideoEditor3.0", "setIsUseSoftwareDecoder true")
        } else {
            SkyApi.setMaxNumberOfHardwareDecoder(3)
            Logger.info("VideoEditor3.0", "setIsUseSoftwareDecoder false")
        }
    }
}
