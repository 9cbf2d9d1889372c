/*
 * Compact cell version of the lyric input. It swaps in a smaller layout, makes a tap anywhere in
 * the cell open the lyric editor, and shows only the first lyric line's text. Loading, the editor
 * result and storing the list still go through the parent's loadLyricList, onActivityResult and
 * applyLyricList, which render through the displayText override here.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ai.material.videoeditor3.R
import com.yy.bi.videoeditor.ui.bean.OfLrcInfo

class InputLyricStringCellComponent(context: Context, container: ViewGroup) :
    InputLyricStringComponent(context, container) {

    /**
     * These are lateinit with no initializer, so the values set by createView during base
     * construction are not reset afterwards.
     */
    private lateinit var valueTv: TextView
    private lateinit var shadowView: View
    private lateinit var tipsView: View

    /**
     * One shared listener on the root and on each child, so children that would otherwise take the
     * tap also open the editor.
     */
    override fun bindListeners() {
        val openEditorClick = View.OnClickListener {
            openLyricEditor()
        }
        rootView.setOnClickListener(openEditorClick)
        valueTv.setOnClickListener(openEditorClick)
        shadowView.setOnClickListener(openEditorClick)
        tipsView.setOnClickListener(openEditorClick)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.video_editor_3_input_lyric_cell, container, false)
        valueTv = view.findViewById(R.id.value_tv)
        shadowView = view.findViewById(R.id.shadow_view)
        tipsView = view.findViewById(R.id.tips_view)
        return view
    }

    /**
     * A null list and an empty list both clear the text. Otherwise only the first entry shows, so
     * lines "a", "b", "c" display "a".
     */
    override fun displayText(list: List<OfLrcInfo>?) {
        if (list == null) {
            valueTv.text = ""
        } else {
            valueTv.text = list.firstOrNull()?.text ?: ""
        }
    }
}
