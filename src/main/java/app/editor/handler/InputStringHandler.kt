/*
 * Applies the user's text input to the template's text resource and registers that file path as a
 * modification. Text is wrapped when the input is multiline with a positive wrap length. When the
 * bean lists keys, the text is written into the existing JSON file at those keys. Missing input or
 * an unresolvable path completes without any change; an unreadable JSON file or a failed
 * replacement goes to listener.onError instead of complete().
 */
package app.editor.handler

import android.content.Context
import app.log.Logger
import app.lyric.util.JsonTemplateReplacer
import app.media.util.TextWrapper
import app.jalvevan.JalveVan
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.ai.material.videoeditor3.ui.component.InputStringComponent
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import java.io.File

class InputStringHandler(context: Context, inputResourcePath: String) :
    InputComponentHandler<InputStringComponent>() {

    private val appContext = context
    private val resourcePath = inputResourcePath

    override fun process2(
        inputComponent: InputStringComponent,
        listener: InputListener,
        modificationCollector: ModificationCollector
    ) {
        val inputBean = inputComponent.inputBean2

        var inputText: String? = inputComponent.getCurrentValue()

        if (inputText == null) {
            Logger.info("VideoEditor3.0", "InputStringHandler 用户没输入内容")
            super.complete()
            return
        }

        val textFilePath = VideoEditOptions.getResAbsolutePath(resourcePath, inputBean.path)
        if (textFilePath == null) {
            Logger.info("VideoEditor3.0", "InputStringHandler bean.path 为空")
            super.complete()
            return
        }

        // Wraps only when all three conditions hold, e.g. with autoWrapLength 10 a 25-character
        // input is wrapped and an 8-character one is kept.
        if (inputBean.multiline == 1 && inputBean.autoWrapLength > 0 && inputText.length > inputBean.autoWrapLength) {
            // 对输入的字符进行换行控制
            inputText = TextWrapper.wrapText(
                inputText,
                inputBean.autoWrapLength
            )
        }

        if (inputBean.keys != null && inputBean.keys.size > 0) {
            // 说明是json替换字符串
            val textFile = File(textFilePath)
            val oldTextJson = if (textFile.exists()) {
                textFile.readText()
            } else {
                null
            }
            // A missing template file is reported as an error rather than skipped, since there is
            // nothing to replace into.
            if (oldTextJson == null) {
                val e = VideoEditException(
                    String.format(
                        appContext
                            .getString(R.string.video_editor_read_file_error, textFilePath)
                    ),
                    "InputStringHandler Can not read file.$textFilePath"
                )
                listener.onError(inputComponent, e, null)
                return
            }
            try {
                val gson = Gson()
                val parse = JsonParser()
                // Keys are serialized with Gson and parsed back into a JsonArray used as the
                // replacement path.
                val path = parse.parse(
                    gson.toJson(
                        inputBean.keys,
                        MutableList::class.java
                    )
                ).asJsonArray

                val content = parse.parse(oldTextJson)
                JsonTemplateReplacer.replaceText(
                    inputText,
                    content,
                    path
                )
                // The file is rewritten from content itself, so replaceText has to edit that
                // parsed tree in place.
                val result = gson.toJson(content)
                textFile.writeText(result)
            } catch (e: Exception) {
                JalveVan.getInstance().report.reportError(e)
                listener.onError(
                    inputComponent, VideoEditException(
                        appContext.getString(R.string.video_editor_replace_word_fail),
                        e
                    ),
                    null
                )
                return
            }
        }

        // Reached both with and without keys, after any JSON rewrite has finished.
        modificationCollector.addPathModification(textFilePath, textFilePath)
        complete()
    }

}
