package davinci.editor.layer.listener

import app.layer.Layer
import app.layer.TextLayer

/**
 * Layer移除、新增、编辑监听器
 */
interface LayerActionListener {

    /**
     * 添加图层
     */
    fun onLayerAdded(layer: Layer)

    /**
     * 移除图层
     */
    fun onLayerRemoved(layer: Layer)

    /**
     * 编辑文本
     */
    fun onEditText(textLayer: TextLayer)

}
