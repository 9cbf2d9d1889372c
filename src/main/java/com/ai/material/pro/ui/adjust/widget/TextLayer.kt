/*
 * Adds a text edit action to a sticker layer: supportOp ORs in 0x40 (64), a click on 64 asks the
 * listener to edit this layer, and all other buttons go to StickerLayer.
 */
package com.ai.material.pro.ui.adjust.widget

import android.content.Context

/**
 * 文字图层类
 */
class TextLayer(context: Context) :StickerLayer(context){

    override fun onOpBtnClick(opBtn: Int) {
        if (opBtn == 64) {
            // 文字编辑
            onLayerChangedListener?.onLayerEdit(this)
        } else {
            super.onOpBtnClick(opBtn)
        }
    }

    override fun supportOp(): Int {
        return super.supportOp() or 0x40
    }
}
