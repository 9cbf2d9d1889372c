/*
 * Turns a list of InputBean descriptions into input component views in list order. parseInputs
 * calls createInputComponent for each bean, which picks the cell variant (style 1) or the default
 * component for the bean's type and attaches a chain of handlers ending in InputServerAPIHandler.
 * parseInputs then gives each component the resource path, listener, fragment, media picker and
 * its bean. Beans of an unknown type, and effect beans in style 1, produce no component and are
 * skipped. The result can therefore be shorter than the input, and its indexes need not match the
 * beans.
 */
package app.ui.input

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.editor.handler.InputEffectHandler
import app.editor.handler.InputListener
import app.editor.handler.InputLyricStringHandler
import app.editor.handler.InputMultiImageHandler
import app.editor.handler.InputMultiVideoHandler
import app.editor.handler.InputMusicHandler
import app.editor.handler.InputStringHandler
import app.editor.handler.InputVideoExHandler
import app.log.Logger
import app.jalvevan.JalveVan
import com.ai.material.videoeditor3.ui.component.BaseInputComponent
import com.ai.material.videoeditor3.ui.component.InputEffectComponent
import com.ai.material.videoeditor3.ui.component.InputImageCellComponent
import com.ai.material.videoeditor3.ui.component.InputImageComponent
import com.ai.material.videoeditor3.ui.component.InputImageHandler
import com.ai.material.videoeditor3.ui.component.InputLyricStringCellComponent
import com.ai.material.videoeditor3.ui.component.InputLyricStringComponent
import com.ai.material.videoeditor3.ui.component.InputMultiImageCellComponent
import com.ai.material.videoeditor3.ui.component.InputMultiImageComponent
import com.ai.material.videoeditor3.ui.component.InputMultiVideoCellComponent
import com.ai.material.videoeditor3.ui.component.InputMultiVideoComponent
import com.ai.material.videoeditor3.ui.component.InputMusicCellComponent
import com.ai.material.videoeditor3.ui.component.InputMusicComponent
import com.ai.material.videoeditor3.ui.component.InputServerAPIHandler
import com.ai.material.videoeditor3.ui.component.InputServerImageHandler
import com.ai.material.videoeditor3.ui.component.InputStringCellComponent
import com.ai.material.videoeditor3.ui.component.InputStringComponent
import com.ai.material.videoeditor3.ui.component.InputVideoExCellComponent
import com.ai.material.videoeditor3.ui.component.InputVideoExComponent
import com.yy.bi.videoeditor.bean.PresetInputData
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.VideoInputBean

/**
 * 解析输入数据，实例化输入控件UI。
 *
 */
class InputUIParser(private val fragment: Fragment, private val context: Context) {

    companion object {
        private const val TAG = "InputUIParser"
    }

    /**
     * videoInputBean is only handed to effect handlers, and style applies to every bean alike.
     */
    fun parseInputs(
        inputBeanList: List<InputBean>, container: ViewGroup, inputResourcePath: String,
        onHandleListener: InputListener, inputData: PresetInputData?, videoInputBean: VideoInputBean, style: Int
    ): List<BaseInputComponent<*>> {
        val uiList = mutableListOf<BaseInputComponent<*>>()
        inputBeanList.forEachIndexed { index, inputBean ->
            val inputView = createInputComponent(inputBean.type, container, inputResourcePath, style, videoInputBean)
            // A null component is only logged, and the bean gets no place in the returned list.
            if (inputView == null) {
                Logger.info(TAG, "parse input == null")
            } else {
                // The index counts beans, not built components, so preset data only goes to the
                // first bean and only if that bean produced a component. For example, beans
                // [string, image] with a preset fill only the string component, while a first bean
                // of unknown type means no preset is bound.
                if (index == 0 && inputData != null) {
                    bindPresetData(inputView, inputData)
                }
                inputView.setResourcePath(inputResourcePath)
                inputView.setOnHandleListener(onHandleListener)
                inputView.setFragment(fragment)
                // The picker is read from the JalveVan instance for each bean at parse time, so
                // every component gets whatever picker it holds at that moment.
                inputView.setMediaPicker(JalveVan.getInstance().mediaPicker)
                // setInputBean runs after the resource path, listener, fragment and picker are
                // set.
                inputView.setInputBean(inputBean)
                uiList.add(inputView)
            }
        }
        return uiList
    }

    /**
     * Only components of these three classes take preset data, as a pending value or path; any
     * other component ignores it, and null data is passed on as null.
     */
    private fun bindPresetData(baseInputComponent: BaseInputComponent<*>, inputData: PresetInputData?) {
        when (baseInputComponent) {
            is InputStringComponent -> {
                baseInputComponent.setPendingValue(inputData?.data)
            }
            is InputImageComponent -> {
                baseInputComponent.setPendingPath(inputData?.data)
            }
            is InputVideoExComponent -> {
                baseInputComponent.setPendingPath(inputData?.data)
            }
        }
    }

    /**
     * 负责将InputBean的数据实例化到UI上，并挂载到容器上的View
     */
    private fun createInputComponent(
        type: String,
        container: ViewGroup,
        inputResourcePath: String,
        style: Int,
        videoInputBean: VideoInputBean?
    ): BaseInputComponent<*>? {
        // Type names match ignoring case, so "Image" and "IMAGE" pick the same branch. Each branch
        // builds the view, then its handler chain, then attaches the chain's first handler.
        Logger.infoFormat(TAG, "createInputComponentByType type=%s, inputResourcePath=%s", type, inputResourcePath)
        var inputView: BaseInputComponent<*>? = null
        if ("string".equals(type, ignoreCase = true)) {
            // style 1 selects the cell variant here and in every branch; any other style gives the
            // default component.
            inputView = if (style == 1) {
                InputStringCellComponent(context, container)
            } else {
                InputStringComponent(context, container)
            }
            val stringInput = InputStringHandler(context, inputResourcePath)
            val stringApi = InputServerAPIHandler<InputStringComponent>(context, inputResourcePath)
            // The string handler gets the server API handler as its next handler.
            stringInput.setNextHandler(stringApi)
            inputView.setInputHandler(stringInput)
        } else if ("image".equals(type, ignoreCase = true)
            || "segmentimage".equals(type, ignoreCase = true)
            || "headsegmentimage".equals(type, ignoreCase = true)
            || "catdogsegment".equals(type, ignoreCase = true)
        ) {
            inputView = if (style == 1) {
                InputImageCellComponent(context, container)
            } else {
                InputImageComponent(context, container)
            }
            val imageInput = InputImageHandler(context, inputResourcePath)
            // skipMask is true for the three segment types and false for plain image; for example,
            // "HeadSegmentImage" gives true.
            imageInput.skipMask = ("segmentimage".equals(type, ignoreCase = true) || "headsegmentimage".equals(type, ignoreCase = true) || "catdogsegment".equals(type, ignoreCase = true))
            val imageServer = InputServerImageHandler(context, inputResourcePath)
            // Image inputs have a three-step chain: image handler, then server image handler, then
            // server API handler.
            imageInput.setNextHandler(imageServer)
            val stringApi = InputServerAPIHandler<InputImageComponent>(context, inputResourcePath)
            imageServer.setNextHandler(stringApi)
            inputView.setInputHandler(imageInput)
        } else if ("lyric".equals(type, ignoreCase = true)) {
            inputView = if (style == 1) {
                InputLyricStringCellComponent(context, container)
            } else {
                InputLyricStringComponent(context, container)
            }
            val stringInput = InputLyricStringHandler(context, inputResourcePath)
            val stringApi = InputServerAPIHandler<InputLyricStringComponent>(context, inputResourcePath)
            stringInput.setNextHandler(stringApi)
            inputView.setInputHandler(stringInput)
        } else if ("multi_image".equals(type, ignoreCase = true)) {
            inputView = if (style == 1) {
                InputMultiImageCellComponent(context, container)
            } else {
                InputMultiImageComponent(context, container)
            }
            // Like the video, multi_video and music branches below, this is a two-step chain of a
            // type-specific handler followed by the server API handler.
            val multiImageInput = InputMultiImageHandler(context, inputResourcePath)
            val multiImageApi = InputServerAPIHandler<InputMultiImageComponent>(context, inputResourcePath)
            multiImageInput.setNextHandler(multiImageApi)
            inputView.setInputHandler(multiImageInput)
        } else if ("video".equals(type, ignoreCase = true)) {
            inputView = if (style == 1) {
                InputVideoExCellComponent(context, container)
            } else {
                InputVideoExComponent(context, container)
            }
            val videoInput = InputVideoExHandler(context, inputResourcePath)
            val videoApi = InputServerAPIHandler<InputVideoExComponent>(context, inputResourcePath)
            videoInput.setNextHandler(videoApi)
            inputView.setInputHandler(videoInput)
        } else if ("multi_video".equals(type, ignoreCase = true)) {
            inputView = if (style == 1) {
                InputMultiVideoCellComponent(context, container)
            } else {
                InputMultiVideoComponent(context, container)
            }
            val input = InputMultiVideoHandler(context, inputResourcePath)
            val api = InputServerAPIHandler<InputMultiVideoComponent>(context, inputResourcePath)
            input.setNextHandler(api)
            inputView.setInputHandler(input)
        } else if ("music".equals(type, ignoreCase = true)) {
            inputView = if (style == 1) {
                InputMusicCellComponent(context, container)
            } else {
                InputMusicComponent(context, container)
            }
            val input = InputMusicHandler(context, inputResourcePath)
            val api = InputServerAPIHandler<InputMusicComponent>(context, inputResourcePath)
            input.setNextHandler(api)
            inputView.setInputHandler(input)
        } else if ("effect".equals(type, ignoreCase = true)) {
            // Effect inputs have no cell variant, so style 1 only logs a warning and leaves
            // inputView null, and parseInputs then skips the bean.
            if (style == 1) {
                Logger.warn(TAG,"暂不支持方格状UI的特效下拉框输入器")
            } else {
                inputView = InputEffectComponent(context, container)
                val input = InputEffectHandler(context, inputResourcePath)
                // When videoInputBean is null, the handler's property is not assigned.
                videoInputBean?.let { input.videoInputBean = it }
                val api = InputServerAPIHandler<InputEffectComponent>(context, inputResourcePath)
                input.setNextHandler(api)
                inputView.setInputHandler(input)
            }
        } else {
            // An unknown type is logged and reported as an error, and null is returned, so the
            // bean is skipped.
            Logger.error(TAG,"createInputComponentByType: 不支持的类型$type")
            JalveVan.getInstance().report.reportError(Exception("createInputComponentByType: 不支持的类型$type"))
        }
        return inputView
    }
}
