/*
 * Shows a string input as a tappable cell. createView inflates the cell layout and caches its
 * value, shadow and tips views. bindListeners needs those views to be set, because it routes taps
 * on them and on the root to onValueClicked.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ai.material.videoeditor3.R

class InputStringCellComponent(context: Context, container: ViewGroup) :
    InputStringComponent(context, container) {

    /**
     * Set only in createView; reading these earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var valueTv: TextView
    private lateinit var shadowView: View
    private lateinit var tipsView: View

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val rootView =
            inflater.inflate(R.layout.video_editor_3_input_string_cell, container, false)
        valueTv = rootView.findViewById(R.id.value_tv)
        shadowView = rootView.findViewById(R.id.shadow_view)
        tipsView = rootView.findViewById(R.id.tips_view)
        return rootView
    }

    override fun bindListeners() {
        val l = View.OnClickListener { onValueClicked() }
        rootView.setOnClickListener(l)
        valueTv.setOnClickListener(l)
        shadowView.setOnClickListener(l)
        tipsView.setOnClickListener(l)
    }

    override fun setViewText(str: String?) {
        valueTv.text = str
    }

    /**
     * savedValue wins when it is non-empty; if it is null or "", the currently displayed text is
     * returned instead.
     */
    override fun getCurrentValue(): String? {
        return if (savedValue.isNullOrEmpty()) {
            valueTv.text.toString()
        } else {
            savedValue
        }
    }
}
