package davinci.editor.layer.listener

import app.layer.Layer
import app.layer.TextLayer

/**
 * Layer更改监听器
 */
interface LayerListener {

    /**
     * 重新绘制
     */
    fun redraw()

    /**
     * 编辑文本
     */
    fun onEditText(layer: TextLayer)

    /**
     * 选中图层
     * @param lastLayer         上一个图层
     * @param currentLayer      当前图层
     */
    fun onLayerSelected(lastLayer: Layer?, currentLayer: Layer?)

    /**
     * 删除图层
     * @param currentLayer      当前图层(已删除)
     */
    fun onLayerDeleted(currentLayer: Layer)

    /**
     * 通知图层是否可以撤销
     */
    fun onLayerUndoChanged(canUndo: Boolean)

    /**
     * 通知图层是否可以重做
     */
    fun onLayerRedoChanged(layer: Layer, canRedo: Boolean)


}
