/*
 * Saves an edited lyric list back to the input's own file and records that file as modified. A
 * null or empty list leaves the file alone. The list is written as JSON over the file named by
 * inputBean2.path under inputResourcePath, and that path is registered as both source and
 * destination. Any failure is reported and logged. complete runs in both branches, so the chain
 * goes on.
 */
package app.editor.handler

import android.content.Context
import app.log.Logger
import app.media.util.GsonUtils
import app.jalvevan.JalveVan
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.ai.material.videoeditor3.ui.component.InputLyricStringComponent
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.pojo.InputBean
import java.io.File

class InputLyricStringHandler(
  context: Context,
  val inputResourcePath: String,
) : InputComponentHandler<InputLyricStringComponent>() {

  override fun process2(
    inputComponent: InputLyricStringComponent,
    listener: InputListener,
    modificationCollector: ModificationCollector
  ) {
    val inputBean: InputBean = inputComponent.inputBean2
    val lyricList = inputComponent.lyricList
    if (lyricList.isNullOrEmpty()) {
      complete()
    } else {
      try {
        val inputBeanFilePath = VideoEditOptions.getResAbsolutePath(inputResourcePath, inputBean.path)!!
        val inputBeanFile = File(inputBeanFilePath)
        val json = GsonUtils.toJsonDefault(lyricList)
        inputBeanFile.writeText(json)
        modificationCollector.addPathModification(inputBeanFilePath, inputBeanFilePath)
      } catch (e: Exception) {
        JalveVan.getInstance().report.reportError(e)
        Logger.error(
          "InputLyricStringHandler",
          "handleBySelf save json fail",
          e
        )
      }
      complete()
    }

  }
}
