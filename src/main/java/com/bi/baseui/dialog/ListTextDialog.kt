/*
 * Builds a menu dialog with one full-width, 58dp-tall text row per MenuItem, in list order.
 * Tapping a row reports its index to the listener and dismisses the dialog. Row backgrounds depend
 * on position so the rows read as one grouped block.
 */
package com.bi.baseui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import app.ui.loading.MenuItem
import app.ui.loading.OnMenuSelectListener
import com.bi.baseui.R
import com.yy.mobile.util.DimenConverter

/**
 * 列表选择 dialog
 */
class ListTextDialog(context: Context, private val textList: List<MenuItem>, val listener: OnMenuSelectListener?)
    : Dialog(context, R.style.menu_dialog) {

    init {
        setContentView(R.layout.dialog_list_text)
        val itemsContainer = findViewById<ViewGroup>(R.id.items_container)
        // An empty list is rejected here, after the layout is set, by throwing
        // NullPointerException.
        if (textList.isEmpty()) {
            throw NullPointerException("you must fill at least 1 item")
        }
        // A lone row gets the standalone background rather than the top or bottom pieces.
        if (textList.size == 1) {
            val textView = createItemView(0, textList[0].text)
            textView.setBackgroundResource(R.drawable.dialog_list_text_bg)
            itemsContainer.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, DimenConverter.dip2px(context, 58f))
        } else if (textList.size > 1) {
            var index = 0
            for (item in textList) {
                val textView = createItemView(index, item.text)
                // For three items, index 0 gets the top background, index 2 the bottom and index 1
                // the middle; with two items there is no middle row.
                if (index == 0) {
                    textView.setBackgroundResource(R.drawable.dialog_list_text_top)
                } else if (index == textList.size - 1) {
                    textView.setBackgroundResource(R.drawable.dialog_list_text_bottom)
                } else {
                    textView.setBackgroundResource(R.drawable.dialog_list_text_middle)
                }
                itemsContainer.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, DimenConverter.dip2px(context, 58f))
                index++
            }
        }
    }

    private fun createItemView(idx: Int, text: CharSequence): TextView {
        val textView = TextView(context)
        textView.setTextColor(Color.parseColor("#1c1c1c"))
        textView.textSize = 16f
        textView.gravity = Gravity.CENTER
        textView.text = text
        textView.isClickable = true
        // The captured idx is the row's position in textList; with a null listener the tap only
        // dismisses the dialog.
        textView.setOnClickListener {
            listener?.onSelect(idx)
            dismiss()
        }
        return textView
    }
}
