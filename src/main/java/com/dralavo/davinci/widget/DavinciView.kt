/*
 * Displays and exports a stack of editing layers, with all layer state, selection, undo and redo
 * held by one LayerManager that this view creates and registers itself with as listener. Calls
 * from outside go to the manager and are followed by invalidate, while the manager's LayerListener
 * callbacks come back here to redraw, refresh the clip rectangle or be passed on to an optional
 * DavinciCallback. When a background layer exists, clipRect is the largest rectangle with the
 * background's aspect ratio that fits centred in the view. onDraw clips to that rectangle, and
 * export crops the same region back to the background's own pixel size. onSizeChanged keeps
 * clipRect and the manager's canvas size in step with the view.
 */
package com.dralavo.davinci.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import app.layer.BitmapLayer
import app.layer.DimmingBitmapLayer
import app.layer.Layer
import app.layer.LayerManager
import app.layer.ImageBgLayer
import app.layer.ImageMaskLayer
import app.layer.SegmentImageLayer
import app.layer.TextLayer
import davinci.editor.layer.listener.LayerListener
import app.editor.util.BitmapUtils
import com.dralavo.davinci.util.safeRecycle
import java.io.FileOutputStream
import kotlin.math.max

/**
 * 多图层的显示View
 *
 */
class DavinciView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FitSizeImageView(context, attrs, defStyleAttr), LayerListener {

    /**
     * Created on first access, with this view passed in as the listener that receives redraw, undo
     * and redo, selection, text edit and delete events.
     */
    private val layerManager by lazy { LayerManager(context, this) }

    /**
     * Area of the view that shows the background layer, or the whole view when there is none; kept
     * current by updateClipRect and used both to clip onDraw and to crop export.
     */
    private val clipRect = Rect()
    /**
     * Save count returned by canvas.save in onDraw, so restoreToCount pops exactly the clip pushed
     * there.
     */
    private var tmpCount = 0

    private var davinciCallback: DavinciCallback? = null

    fun setDavinciCallback(davinciCallback: DavinciCallback?) {
        this.davinciCallback = davinciCallback
    }

    init {
        scaleType = ImageView.ScaleType.MATRIX
        isClickable = true
    }


    /**
     * 增加一层
     *
     * @param layer 新图层
     */
    fun addLayer(layer: Layer) {
        layerManager.addLayer(layer)
        layerManager.recordOperation(layer, 0)
        invalidate()
    }

    /**
     * 增加一层
     */
    fun addLayer(layer: Layer, x: Int, y: Int) {
        layerManager.addLayerAt(layer, x, y)
        layerManager.recordOperation(layer, 0)
        invalidate()
    }

    /**
     * 加到画板中心
     */
    fun addLayerToCenter(layer: Layer) {
        // The centre is in view pixels with integer division, e.g. a 1081 wide view gives x 540;
        // before layout width and height are 0, so the layer goes to (0, 0).
        addLayer(layer, width / 2, height / 2)
    }


    /**
     * 增加新的智能抠图layer
     */
    fun addOrReplaceSegmentLayer(layer: SegmentImageLayer, tag: String) {
        layerManager.replaceSegmentLayer(layer, tag)
        invalidate()
    }

    /**
     * 更新矩形剪切区域
     */
    fun updateClipRect() {
        // Reads the background's size on every call, so it has to run again whenever the
        // background or the view size changes; setImageBgLayer, onSizeChanged, onLayerRedoChanged
        // and export do so.
        val imgBgLayer = imageBgLayer
        if (imgBgLayer == null) {
            clipRect.set(0, 0, width, height)
        } else {
            val layWidth = imgBgLayer.width
            val layHeight = imgBgLayer.height

            // Dividing by the larger ratio makes the background fit on both axes, then the rect is
            // centred. Example: a 2000x1000 background in a 1000x1000 view gives ratios 2 and 1,
            // ratio 2, a 1000x500 rect offset to (0, 250).
            val wRatio = layWidth / width.toFloat()
            val hRatio = layHeight / height.toFloat()
            val ratio = max(wRatio, hRatio)
            val newWidth = layWidth / ratio
            val newHeight = layHeight / ratio
            clipRect.set(0, 0, newWidth.toInt(), newHeight.toInt())
            clipRect.offsetTo(
                ((width - newWidth) / 2).toInt(),
                ((height - newHeight) / 2).toInt()
            )
        }
    }

    /*
     * 画图层
     * @param canvas
     */
    fun drawLayers(canvas: Canvas) {
        layerManager.drawLayers(canvas)
    }

    fun handleTouchEvent(motionEvent: MotionEvent) {
        layerManager.onTouchEvent(motionEvent, motionEvent.x, motionEvent.y)
    }

    val newLayerLocation: Point
        get() = layerManager.getClampedOffset()

    /**
     * 存储生成的图片
     *
     * @param path
     */
    fun export(path: String, useMask: Boolean, maskUri: Uri?) {
        // Renders at view size, so the view must already be laid out: Bitmap.createBitmap rejects
        // a zero width or height.
        val worldBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(worldBmp)
        var saveBmp = worldBmp

        val imgLayer = imageBgLayer
        if (imgLayer == null) {
            // Without a background the manager's transparent-background mode is turned off only
            // for this draw and turned back on afterwards.
            layerManager.setTransparentBgEnabled(false)
            drawLayers(canvas)
            layerManager.setTransparentBgEnabled(true)

        } else {
            val realWidth = imgLayer.width
            val realHeight = imgLayer.height
            val realRect = Rect(0, 0, realWidth, realHeight)
            // clipRect is recomputed first so the crop matches the current background and view
            // size.
            updateClipRect()
            // The background-shaped region of the view-sized render is scaled to the background's
            // own size; with the 1000x500 rect and a 2000x1000 background, each view pixel becomes
            // 2x2 output pixels.
            val realBmp = Bitmap.createBitmap(realWidth, realHeight, Bitmap.Config.ARGB_8888)
            val realCanvas = Canvas(realBmp)

            // 在世界大小为worldBmp的canvas上面绘制
            drawLayers(canvas)
            // 从世界大小的canvas上面挖图
            realCanvas.drawBitmap(worldBmp, clipRect, realRect, null)
            saveBmp = realBmp
        }

        if (useMask && maskUri != null) {
            val saveCanvas = Canvas(saveBmp)
            // The mask is decoded with a 1000 by 1000 request and drawn unscaled with its
            // bottom-right corner on the output's bottom-right corner; a null decode skips it
            // without error.
            val maskBmp = BitmapUtils.decodeSampled(context, maskUri, 1000, 1000)
            if (maskBmp != null) {
                // 绘制logo水印图
                val srcMaskRect = Rect(0, 0, maskBmp.width, maskBmp.height)
                val destMaskRect = Rect(srcMaskRect)
                destMaskRect.offsetTo(
                    saveBmp.width - maskBmp.width,
                    saveBmp.height - maskBmp.height
                )
                saveCanvas.drawBitmap(maskBmp, srcMaskRect, destMaskRect, null)
            }
        }

        // An exception from opening or writing the file leaves this method before the recycling
        // below.
        val fout = FileOutputStream(path)
        fout.use { saveBmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // 只有当saveBmp和worldBmp不相等的时候才单独回收worldBmp，因为他们是两个不同的对象引用
        if (saveBmp != worldBmp) {
            worldBmp.safeRecycle()
        }
        saveBmp.safeRecycle()
        System.gc()
    }

    val imageBgLayer: BitmapLayer? get() = layerManager.bgLayer

    val imageMaskLayer: DimmingBitmapLayer? get() = layerManager.maskLayer

    val selectedLayer: Layer? get() = layerManager.selectedLayer

    /**
     * 存在背景图吗？
     */
    fun hasImgBgLayer(): Boolean = layerManager.hasBgLayer()

    /**
     * 更新图片背景
     * @param bitmapLayer 图片背景
     * @param keepSticker 是否保留贴图
     */
    @JvmOverloads
    fun setImageBgLayer(bitmapLayer: ImageBgLayer?, keepSticker: Boolean = false) {
        // keepSticker goes straight to the manager; clipRect is then recomputed, and a null
        // background makes it cover the whole view.
        layerManager.updateBgLayer(bitmapLayer, keepSticker)
        updateClipRect()
        invalidate()
    }

    /**
     * 设置图片蒙层
     *
     * @param dimmingImageLayer
     */
    @JvmOverloads
    fun setImageMaskLayer(dimmingImageLayer: ImageMaskLayer?, keepSticker: Boolean = false) {
        layerManager.updateMaskLayer(dimmingImageLayer, keepSticker)
        invalidate()
    }

    /**
     * 设置选中图层
     *
     * @param selectedLayer
     */
    fun setSelectedLayer(selectedLayer: Layer?) {
        layerManager.selectLayer(selectedLayer)
        invalidate()
    }

    /**
     * 撤销图层操作
     */
    fun undoLayer() {
        layerManager.undo()
    }

    /**
     * 是否存在抠图layer
     */
    fun hasSegmentLayer() = layerManager.hasSegmentLayer()

    fun isSegmentLayerExist(tag: String?) = layerManager.hasSegmentLayerWithTag(tag)

    /**
     * 重做图层操作
     */
    fun redoLayer() {
        layerManager.redo()
    }

    fun textLayerCount(): Int = layerManager.countTextLayers()

    /**
     * 当前选中的图层是文字图层
     */
    val isTextLayerSelected: Boolean
        get() = layerManager.selectedLayer is TextLayer

    fun hasTextLayer() = layerManager.hasTextLayer()

    /**
     * 更新当前选中的文字图层的文字
     *
     * @param content
     */
    fun updateCurrTextContent(content: String) {
        // Text updates apply only when the current selection is a TextLayer; otherwise nothing
        // changes and no redraw is requested.
        val currentLayer = layerManager.selectedLayer
        if (currentLayer is TextLayer) {
            currentLayer.updateText(content)
            invalidate()
        }
    }

    /**
     * 更新当前选中的文字图层的背景颜色
     *
     * @param bgColor
     */
    fun updateCurrTextBackgroundColor(bgColor: Int) {
        val currentLayer = layerManager.selectedLayer
        if (currentLayer is TextLayer) {
            currentLayer.updateBackgroundColor(bgColor)
            invalidate()
        }
    }

    /**
     * 更新当前选中的文字图层的字体颜色
     *
     * @param fgColor
     */
    fun updateCurrTextForegroundColor(fgColor: Int) {
        val currentLayer = layerManager.selectedLayer
        if (currentLayer is TextLayer) {
            currentLayer.updateForegroundColor(fgColor)
            invalidate()
        }
    }

    override fun redraw() {
        invalidate()
    }

    override fun onLayerUndoChanged(undoEnabled: Boolean) {
        davinciCallback?.onLayerUndoChanged(undoEnabled)
    }

    override fun onLayerRedoChanged(baseLayer: Layer, redoEnabled: Boolean) {
        // Only a layer that is a BitmapLayer or DimmingBitmapLayer refreshes clipRect from the
        // current background, and this happens before the callback is told.
        if (baseLayer is BitmapLayer || baseLayer is DimmingBitmapLayer) {
            updateClipRect()
        }
        davinciCallback?.onRedoStateChanged(redoEnabled)
    }

    override fun onEditText(textLayer: TextLayer) {
        davinciCallback?.onEditText(textLayer)
    }

    override fun onLayerSelected(oldLayer: Layer?, selectedLayer: Layer?) {
        davinciCallback?.onLayerSelected(oldLayer, selectedLayer)
    }

    override fun onLayerDeleted(layer: Layer) {
        davinciCallback?.onLayerDeleted(layer)
    }

    /**
     * 移除背景图和蒙层
     */
    fun onRemoveImageBgAndMaskLayer() {
        // Recorded before both layers are cleared; each setter then clears its layer with
        // keepSticker false and invalidates.
        layerManager.recordBgOperations()
        setImageBgLayer(null)
        setImageMaskLayer(null)
    }

    fun onRestoreInstanceStateSerializable(savedInstanceState: Bundle) {
        layerManager.restoreLayers(savedInstanceState)
    }

    fun onSaveInstanceStateSerializable(outState: Bundle) {
        layerManager.saveLayers(outState)
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Without this, the clip computed for the previous size would keep cutting the drawing.
        updateClipRect()
        layerManager.setCanvasSize(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The clip is pushed after super.onDraw and popped after the layers, so only the layers
        // are clipped.
        tmpCount = canvas.save()
        canvas.clipRect(clipRect)

        drawLayers(canvas)

        canvas.restoreToCount(tmpCount)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event goes to the layer manager and is consumed; returning true keeps the rest of
        // the gesture coming here, and the view redraws after each event.
        handleTouchEvent(event)
        invalidate()
        return true
    }

    /**
     * 包含和处理DaVinci的各种回调
     */
    interface DavinciCallback {

        /**
         * 哪些图层删除了
         */
        fun onLayerDeleted(layer: Layer)

        /**
         * 更新可以撤销
         * @param undoEnabled
         */
        fun onLayerUndoChanged(undoEnabled: Boolean)

        /**
         * 更新可以重做
         * @param redoEnabled
         */
        fun onRedoStateChanged(redoEnabled: Boolean)

        /**
         * 唤起编辑文字界面
         * @param textLayer
         */
        fun onEditText(textLayer: TextLayer)

        /**
         * 选中图层变化时获取
         */
        fun onLayerSelected(oldLayer: Layer?, selectedLayer: Layer?)
    }

}
