/*
 * Applies a chosen effect option to an input by pointing the collector from the current files to
 * the new option's files, all resolved under inputResourcePath. The uiinfo json and the video json
 * are recorded as file modifications, and the icon file is overwritten with a copy of the new one.
 * Each step fails on its own: the first two only log, while a failed icon copy also reports and
 * calls listener.onError. videoInputBean must be set before process2 runs.
 */
package app.editor.handler

import android.content.Context
import androidx.annotation.StringRes
import app.log.Logger
import app.media.util.FileUtils
import app.jalvevan.JalveVan
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.ai.material.videoeditor3.ui.component.InputEffectComponent
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.pojo.VideoInputBean
import java.io.File

class InputEffectHandler(
  val context: Context,
  val inputResourcePath: String,
) : InputComponentHandler<InputEffectComponent>() {


  private fun getStringRes(@StringRes id: Int): String {
    return context.getString(id)
  }

  private fun resolveResPath(path: String?): String? {
    return VideoEditOptions.getResAbsolutePath(inputResourcePath, path)
  }

  /**
   * Source of the old video path, unlike the other steps, which read inputComponent.inputBean2. If
   * it is unset, the access throws inside the video step's try and is only logged.
   */
  lateinit var videoInputBean: VideoInputBean

  override fun process2(
    inputComponent: InputEffectComponent,
    listener: InputListener,
    modificationCollector: ModificationCollector
  ) {
    val oldInputBean = inputComponent.inputBean2
    val newBean = inputComponent.selectedDropdown
    // With no selection, no file is touched and the handler only completes.
    if (newBean != null) {
      // 效果项由三部分组成：video(json)、uiinfo(json)、图标 在输入目录(inputResourcePath)下的相对路径在对应的bean中
      // 使用新bean中的相对路径覆盖原来的相对路径，然后modificationCollector会将路径下的文件进行处理
      // 1. json内容
      try {
        // The !! turns a null resolved path into an exception that this step's catch logs.
        val oldUiinfoFilePath = resolveResPath(oldInputBean.uiinfoPath)!!
        val oldUiinfoFile = File(oldUiinfoFilePath)
        val newUiinfoFilePath = resolveResPath(newBean.uiinfoPath)!!
        val newUiinfoFile = File(newUiinfoFilePath)
        // 因为输入目录是确定的，又因为所有文件统一使用了输入目录的绝对路径，所以这里可以统一使用相对路径来查文件
        modificationCollector.addFileModification(oldUiinfoFile, newUiinfoFile)
      } catch (e: Exception) {
        Logger.error(
          "InputEffectHandler",
          "failed to handle uiinfo, ${newBean.uiinfoPath} and ${oldInputBean.uiinfoPath}",
          e
        )
      }
      // 2. video json
      try {
        val oldVideoFilePath = resolveResPath(videoInputBean.videoPath)!!
        val oldVideoFile = File(oldVideoFilePath)
        val newVideoFilePath = resolveResPath(newBean.videoPath)!!
        val newVideoFile = File(newVideoFilePath)
        // 因为输入目录是确定的，又因为所有文件统一使用了输入目录的绝对路径，所以这里可以统一使用相对路径来查文件
        modificationCollector.addFileModification(oldVideoFile, newVideoFile)
      } catch (e: Exception) {
        Logger.error(
          "InputEffectHandler",
          "failed to handle file, ${newBean.uiinfoPath} and ${oldInputBean.uiinfoPath}",
          e
        )
      }
      // 3. 图标文件
      try {
        val destFilePath = resolveResPath(oldInputBean.path)!!
        val destFile = File(destFilePath)
        val srcResFilePath = resolveResPath(newBean.path)!!
        val srcResFile = File(srcResFilePath)
        FileUtils.copyFile(srcResFile, destFile)
        // Source and destination are the same file, because the new icon has already been copied
        // over the old path.
        modificationCollector.addFileModification(destFile, destFile)
      } catch (e: Exception) {
        Logger.error(
          "InputEffectHandler",
          "failed to handle file, ${newBean.path} and ${oldInputBean.path}",
          e
        )
        JalveVan.getInstance().report.reportError(e)
        listener.onError(
          inputComponent, VideoEditException(
            getStringRes(R.string.video_editor_video_exception_copy_fail2), e
          ), null
        )
      }
    }
    // Runs even after an error or with nothing selected, so the next handler in the chain still
    // starts.
    complete()
  }

  class Placeholder
}
