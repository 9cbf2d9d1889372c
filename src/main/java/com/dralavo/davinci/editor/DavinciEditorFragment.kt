/*
 * Runs the image editor screen: a DavinciView canvas with three child panels (background, sticker,
 * text), of which only one is shown at a time. Picks made in the panels come back through the
 * listener interfaces and become LayerFactory layers on the canvas. Canvas callbacks go the other
 * way and update the text panel, the undo and redo buttons, and the host through EditorCallback.
 * The background id, sticker id, background path and mask path are kept in fields, saved to the
 * instance-state bundle and applied again once the canvas has a size. Done exports the canvas in a
 * coroutine and reports the output file, or shows an error toast.
 */
package com.dralavo.davinci.editor

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.doOnPreDraw
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import app.editor.util.AnalyticsForwarder
import app.editor.util.CachePaths
import app.layer.Layer
import app.layer.LayerFactory
import app.layer.SegmentImageLayer
import app.layer.TextLayer
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.module.bean.BgItem
import com.dralavo.davinci.editor.module.bean.StickerItem
import com.dralavo.davinci.util.DeBitmapLoader
import com.dralavo.davinci.widget.DavinciView
import davinci.ui.BaseDavinciFragment
import davinci.ui.DavinciProvider
import java.io.File
import kotlinx.android.synthetic.main.de_fragment_davinci_editor.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 编辑界面，包括 BG / Sticker / Text / Segment 面板
 */
class DavinciEditorFragment : BaseDavinciFragment(),
        StickerMainFragment.OnStickerSelectionListener,
        BgMainFragment.BgSelectionListener,
        TextMainFragment.OnTextMainListener,
        DavinciView.DavinciCallback
{

    // Takes no arguments, so all setup happens in the lifecycle methods below.
    companion object {
        @JvmStatic
        fun newInstance(): DavinciEditorFragment {
            return DavinciEditorFragment()
        }
    }

    // onAttach requires the host context to implement this, and throws if it does not; the
    // fragment calls it for segment add and removal, selection changes, text edit requests and
    // finished exports.
    interface EditorCallback {

        /**
         * 某个 SegmentImageLayer 被唯一的删除了
         * 当前没有这个图层了，需要移除本人所对应的功能选项。
         */
        fun onSegmentLayerRemoved(path: String)

        fun onAddSegmentClicked()

        /**
         * Receives null whenever the selected layer is not a SegmentImageLayer, including when
         * nothing is selected.
         */
        fun onLayerSelectionChanged(segmentImagePath: String?)

        /**
         * Receives the file path exportImage wrote, and only when export finished without an
         * exception.
         */
        fun onExportSuccess(path: String)

        fun onTextEditRequested()

    }

    // Set in onAttach and cleared in onDetach, so every call goes through ?. and is dropped while
    // detached.
    private var listener: EditorCallback? = null

    // Latest picked ids; they are sent to analytics only when Done is clicked, and they survive
    // recreation through the saved bundle.
    private var currBgId: String? = null
    private var currStickerId: String? = null

    // Absolute paths of the image background and its mask; null means there is no such layer.
    // setupCanvas uses them to put a restored background back after recreation.
    private var currBgPath: String? = null
    private var currMaskPath: String? = null

    // Application context from onAttach, used to build layers and show the export toast.
    private lateinit var appContext: Context

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        System.gc()

        // The canvas layers are restored from the bundle first, then the callback is registered
        // and setupCanvas adds its transparent base layer.
        if (savedInstanceState != null) {
            davinciView.onRestoreInstanceStateSerializable(savedInstanceState)
        }

        initListeners()

        setupCanvas()

        // show the default edit panel
        switchPanel("BgMainFragment")
    }

    // Connects the toolbar buttons to the canvas and the host; the last step registers this
    // fragment as the DavinciView callback.
    private fun initListeners() {

        backBtn.setOnClickListener {
            getActivity()?.onBackPressed()
        }

        undoBtn.setOnClickListener {
            davinciView.undoLayer()
            AnalyticsForwarder.onEvent("DavinciEditUndoClick")
        }

        redoBtn.setOnClickListener {
            davinciView.redoLayer()
            AnalyticsForwarder.onEvent("DavinciEditRedoClick")
        }

        addSegmentItemBtn.setOnClickListener {
            listener?.onAddSegmentClicked()
            AnalyticsForwarder.onEvent("DavinciSegmentAddBtnClick")
        }

        // exportImage only starts a coroutine, so these analytics events go out before the file is
        // written; any missing id is sent as an empty string in the combined event.
        doneBtn.setOnClickListener {
            exportImage()
            currBgId?.let {
                AnalyticsForwarder.trackEvent("DavinciBgSelectClick", it)
            }
            currStickerId?.let {
                AnalyticsForwarder.trackEvent("DavinciStickerSelectClick", it)
            }
            AnalyticsForwarder.trackEvent("DavinciTextLayerCount", davinciView.textLayerCount().toString())
            AnalyticsForwarder.trackEventWithValue("DavinciEditCompleteClick", currBgId
                    ?: "", currStickerId ?: "")
        }

        // Sends the same host call and analytics event as the add button, so the host receives
        // both actions the same way.
        replaceSegmentBtn.setOnClickListener {
            // 直接启动 add segment 界面
            listener?.onAddSegmentClicked()
            AnalyticsForwarder.onEvent("DavinciSegmentAddBtnClick")
        }

        davinciView.setDavinciCallback(this)
    }

    /**
     * 初始化画布
     */
    private fun setupCanvas() {
        // Runs once before the next draw, when width and height are measured, so the transparent
        // base layer matches the view size.
        davinciView.doOnPreDraw {
            val w = davinciView.width
            val h = davinciView.height

            // 添加一个空的有size的 BitmapLayer
            davinciView.addLayer(LayerFactory.createTransparentBgLayer(
                    appContext,
                    w, h, w, h
            ))

            // A background kept from onCreate or picked before layout is applied here, because its
            // layer is also built at the measured view size.
            currBgPath?.let {
                setBackgroundAndMask(currBgPath, currMaskPath)
            }
        }
        // Uses invisible rather than gone, so the panel area keeps its space until
        // addOrReplaceSegment first reveals it.
        editPanelLayout.isInvisible = true
    }

    // Called by the host with a segment image path. On first use it hides the replace button and
    // the portrait placeholder and shows the panels. The new layer is centred: on a 1080x1440 view
    // it gets translateX 540 and translateY 720. The canvas uses tag to decide whether to add or
    // replace.
    fun addOrReplaceSegment(path: String, tag: String) {
        if (replaceSegmentBtn.isVisible) {
            replaceSegmentBtn.isVisible = false
        }
        if (segmentPortrait.isVisible) {
            segmentPortrait.isVisible = false
        }
        if (!editPanelLayout.isVisible) {
            editPanelLayout.isVisible = true
            bgMainFragment.showPagerIfNotEmpty()
        }

        // Kept in a lambda so it can run at once or be deferred until layout.
        val action = {

            val segLayer = LayerFactory.createSegmentLayer(appContext, path)

            davinciView.run {
                segLayer.translateX = width / 2f
                segLayer.translateY = height / 2f

                addOrReplaceSegmentLayer(segLayer, tag)
                setSelectedLayer(segLayer)
            }
        }

        davinciView.run {
            // A width of 0 means the view has not been laid out, so the layer would be centred at
            // 0,0; doOnPreDraw waits until the size is real.
            if (width == 0) {
                doOnPreDraw {
                    action()
                }
            } else {
                action()
            }
        }
    }

    // Stores the paths so they can be saved and applied again, then sets or clears each layer on
    // its own; a null path removes that layer. Layers are built at the current view size, so
    // calling this before layout would give them a size of 0.
    private fun setBackgroundAndMask(bgPath: String?, maskPath: String?) {
        currBgPath = bgPath
        currMaskPath = maskPath

        if (bgPath == null) {
            davinciView.setImageBgLayer(null)
        } else {
            davinciView.run {
                setImageBgLayer(LayerFactory.createImageBgLayer(appContext, bgPath, width, height))
            }
        }

        if (maskPath == null) {
            davinciView.setImageMaskLayer(null)
        } else {
            davinciView.run {
                setImageMaskLayer(LayerFactory.createImageMaskLayer(appContext, maskPath, width, height))
            }
        }

    }

    private fun exportImage() {

        val outputFile: String = CachePaths.createResultPath(appContext)

        davinciView.run {
            // make sure border frame is not included
            setSelectedLayer(null)
            invalidate()
        }

        showProgress(getString(R.string.de_export_image))

        lifecycleScope.launch(Dispatchers.Main) {
            // The 500 ms pause lets the invalidated canvas redraw without the selection border
            // before export reads it.
            delay(500)

            // Watermark settings come from DavinciProvider.option. Without an option, no watermark
            // is used, and any failure while parsing the uri leaves watermarkUri null.
            var input = DavinciProvider.option?.let {
                it.useWatermark to it.watermarkUri
            }
            val useWatermark = input?.first ?: false
            val watermarkUri: Uri? = try {
                Uri.parse(input?.second)
            }
            catch (e: Exception) {
                null
            }

            // The export runs on the IO dispatcher, and any exception becomes false instead of
            // ending the coroutine.
            val success = withContext(Dispatchers.IO) {
                try {
                    davinciView.export(outputFile, useWatermark, watermarkUri)
                    true
                }
                catch (e: Exception) {
                    false
                }
            }

            // The progress dialog is hidden in both outcomes, before the result is handled.
            hideProgressDialog()

            // check if the exported image is avaible
            if (success) {
                listener?.onExportSuccess(outputFile)
            } else {
                Toast.makeText(appContext, R.string.de_pic_export_error, Toast.LENGTH_LONG).show()
            }
        }
    }


    // Each panel reuses the instance the child FragmentManager restored under the same tag after
    // recreation, and creates a new one only when none exists; switchPanel adds the panels under
    // these same tags.
    private val stickerMainFragment: StickerMainFragment by lazy {
        this@DavinciEditorFragment.childFragmentManager.findFragmentByTag("StickerMainFragment") as? StickerMainFragment
                ?: StickerMainFragment.newInstance()
    }

    private val bgMainFragment: BgMainFragment by lazy {
        this@DavinciEditorFragment.childFragmentManager.findFragmentByTag("BgMainFragment") as? BgMainFragment
                ?: BgMainFragment.newInstance()
    }

    private val textMainFragment: TextMainFragment by lazy {
        this@DavinciEditorFragment.childFragmentManager.findFragmentByTag("TextMainFragment") as? TextMainFragment
                ?: TextMainFragment.newInstance()
    }

    // Does nothing when the fragment is not added. Otherwise it adds any panel not yet in the
    // child manager, then in one transaction shows the panel named by tag and hides the other two.
    // An unknown tag only adds the missing panels.
    private fun switchPanel(tag: String) {
        if (!isAdded) {
            return
        }

        val ft = this@DavinciEditorFragment.childFragmentManager.beginTransaction()

        if (!this@DavinciEditorFragment.childFragmentManager.fragments.contains(this.bgMainFragment)) {
            ft.add(R.id.editPanelLayout, this.bgMainFragment, "BgMainFragment")
        }
        if (!this@DavinciEditorFragment.childFragmentManager.fragments.contains(this.stickerMainFragment)) {
            ft.add(R.id.editPanelLayout, this.stickerMainFragment, "StickerMainFragment")
        }
        if (!this@DavinciEditorFragment.childFragmentManager.fragments.contains(this.textMainFragment)) {
            ft.add(R.id.editPanelLayout, this.textMainFragment, "TextMainFragment")
        }

        when (tag) {
            "StickerMainFragment" -> {
                ft.hide(this.bgMainFragment)
                ft.hide(this.textMainFragment)
                ft.show(this.stickerMainFragment)
            }
            "BgMainFragment" -> {
                ft.hide(this.stickerMainFragment)
                ft.hide(this.textMainFragment)
                ft.show(this.bgMainFragment)
            }
            "TextMainFragment" -> {
                ft.hide(this.bgMainFragment)
                ft.hide(this.stickerMainFragment)
                ft.show(this.textMainFragment)
            }
        }

        ft.commit()
    }

    fun showBgPanel() {
        switchPanel("BgMainFragment")
    }

    fun showStickerPanel() {
        switchPanel("StickerMainFragment")
    }

    fun showTextPanel() {
        switchPanel("TextMainFragment")

        // The add-text input is shown only when no text layer is selected; when one is selected it
        // stays hidden.
        if (davinciView.isTextLayerSelected) {
            textMainFragment.hideAddTextLayout()
        } else {
            textMainFragment.showAddTextLayout()
        }
    }


    /**
     * 联动按钮显示消失
     */
    override fun onLayerSelected(currLayer: Layer?, prevLayer: Layer?) {
        // Keeps the text panel in step with the selection by filling it with the selected text
        // layer's text and colours. The host gets the segment path, or null for any other layer.
        if (currLayer is TextLayer) {
            textMainFragment.hideAddTextLayout()
            textMainFragment.updateTextContent(
                    currLayer.text, currLayer.textColor, currLayer.bgColor
            )
        } else {
            textMainFragment.showAddTextLayout()
        }

        if (currLayer is SegmentImageLayer) {
            listener?.onLayerSelectionChanged(currLayer.segmentImagePath)
        }
        else {
            listener?.onLayerSelectionChanged(null)
        }
    }

    override fun onLayerDeleted(deletedLayer: Layer) {
        // Several layers can share one segment image, so the host hears about the removal only
        // when the last layer with that path is gone, checked after the deletion.
        if (deletedLayer is SegmentImageLayer) {
            deletedLayer.segmentImagePath?.also {
                // 判断是否还存在这样的图层
                val isSegmentLayerExist = davinciView.isSegmentLayerExist(tag = it)
                if (!isSegmentLayerExist) {
                    listener?.onSegmentLayerRemoved(it)
                }
            }
        }
    }

    override fun onLayerUndoChanged(canUndo: Boolean) {
        // The selected state marks whether undo is possible; the click handler still calls
        // undoLayer either way.
        undoBtn.isSelected = canUndo
    }

    override fun onRedoStateChanged(haveRedoLayers: Boolean) {
        redoBtn.isSelected = haveRedoLayers
    }

    ///////////////////////////////////////////////////////////////////////////
    // 背景选取回调
    ///////////////////////////////////////////////////////////////////////////

    override fun onBgColorChanged(color: Int) {
        // A colour picked in the background panel changes the background of the current text
        // layer, not the canvas.
        davinciView.updateCurrTextBackgroundColor(color)
    }

    override fun onBgCleared() {
        // Also clears the stored paths and id, so they are not saved or applied again;
        // currStickerId stays as it is.
        davinciView.onRemoveImageBgAndMaskLayer()
        currBgPath = null
        currMaskPath = null
        currBgId = null
    }

    // Ignored while detached. Only this pick sets currBgId; a local image keeps the previous id.
    override fun onBgPicked(bgItem: BgItem, bgFile: File, maskFile: File?) {
        if (!isAdded) {
            return
        }

        currBgPath = bgFile.absolutePath
        currMaskPath = maskFile?.absolutePath
        currBgId = bgItem.id
        setBackgroundAndMask(bgPath = bgFile.absolutePath, maskPath = maskFile?.absolutePath)
    }

    override fun onLocalImagePicked(path: String) {
        // A local image replaces the background and removes any mask.
        setBackgroundAndMask(bgPath = path, maskPath = null)
    }

    ///////////////////////////////////////////////////////////////////////////
    // 贴纸选取回调
    ///////////////////////////////////////////////////////////////////////////

    override fun onStickerImageChosen(iconItem: StickerItem, des: File) {
        if (!isAdded) {
            return
        }

        // The sticker is placed at the canvas's suggested spot and selected so it can be moved at
        // once; currStickerId keeps only the latest sticker.
        val point = davinciView.newLayerLocation

        // create sticker layer for the bitmap object
        val layer = LayerFactory.createImageLayer(appContext, des.absolutePath)
        // add bitmap item
        davinciView.addLayer(layer, point.x, point.y)
        // select the newly added sticker.
        davinciView.setSelectedLayer(layer)

        currStickerId = iconItem.id
    }

    override fun onTextChosen(path: String?) {
        // A null path adds nothing.
        if (path != null) {
            // place the image layer in the middle of the canvas
            davinciView.addLayerToCenter(LayerFactory.createImageLayer(appContext, path))
        }
    }

    override fun onTextChanged(text: String) {
        davinciView.updateCurrTextContent(text)
    }

    override fun onTextColorChanged(color: Int) {
        davinciView.updateCurrTextForegroundColor(color)
    }

    override fun onTextAdded(text: String, textColor: Int, bgColor: Int) {
        // getNewLayerLocation
        val p = davinciView.newLayerLocation
        // The layer is built at the canvas size and at newLayerLocation, and its colours are set
        // before it is added. The add-text input is then hidden because the new layer is selected.
        val layer = LayerFactory.createTextLayer(appContext, text, davinciView.width, davinciView.height, p.x.toFloat(), p.y.toFloat())
        layer.updateForegroundColor(textColor)
        layer.updateBackgroundColor(bgColor)
        // add text item
        davinciView.addLayer(layer)
        // select the newly added text layer.
        davinciView.setSelectedLayer(layer)

        textMainFragment.hideAddTextLayout()
    }

    override fun onEditText(layer: TextLayer) {
        // The host is told first, then the text panel is shown, filled with this layer's text and
        // colours, and its input is opened.
        listener?.onTextEditRequested()
        showTextPanel()
        textMainFragment.run {
            hideAddTextLayout()
            updateTextContent(layer.text, layer.textColor, layer.bgColor)
            openTextInput(layer.text)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Taken here, before any view or callback work, so appContext is set before setupCanvas or
        // exportImage use it.
        appContext = context.applicationContext
        if (context is EditorCallback) {
            listener = context
        } else {
            throw RuntimeException("$context must implement ${EditorCallback::javaClass}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restores the four fields before the view exists; the keys must match those written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            currBgId = savedInstanceState.getString("key_curr_bg_id")
            currStickerId = savedInstanceState.getString("key_curr_sticker_id")

            currBgPath = savedInstanceState.getString("key_curr_bg_path")
            currMaskPath = savedInstanceState.getString("key_curr_mask_bg_path")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.de_fragment_davinci_editor, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Canvas layers are saved here and restored in onViewCreated; the four fields use the keys
        // read in onCreate.
        davinciView?.onSaveInstanceStateSerializable(outState)

        outState.putString("key_curr_bg_id", currBgId)
        outState.putString("key_curr_sticker_id", currStickerId)

        outState.putString("key_curr_bg_path", currBgPath)
        outState.putString("key_curr_mask_bg_path", currMaskPath)
    }

    override fun onDestroy() {
        super.onDestroy()
        DeBitmapLoader.copyLoadingToCompleted()
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the host reference means later callbacks do nothing until the next attach.
        listener = null
    }

}
