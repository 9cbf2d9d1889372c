/*
 * Edits a text item's content and colors through one palette for text color, one for background
 * color, and a content field that opens DeTextInputActivity. Selections from either palette, and
 * text returned from the input screen, are forwarded to an OnTextColorListener found on attach.
 * updateContent pushes current state the other way, into the views. No state is kept beyond the
 * views and the listener.
 */
package com.dralavo.davinci.editor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dralavo.davinci.widget.DeColorPickerView
import kotlinx.android.synthetic.main.de_fragment_text_color.*

class TextColorFragment : Fragment() {

    // Assigned in onAttach and cleared in onDetach; callbacks use safe calls, so events after
    // detach go nowhere.
    var listener: OnTextColorListener? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 6868 为文本输入的请求码
        if (requestCode == 6868 && resultCode == Activity.RESULT_OK) {
            DeTextInputActivity.getInputContent(data)?.let {
                listener?.onTextChanged(it)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // 获取回调接口
        val imagePickerListener: OnTextColorListener? = when {
            // The parent fragment is preferred over the host context. TextMainFragment implements
            // this interface when it hosts this panel.
            parentFragment is OnTextColorListener -> parentFragment as OnTextColorListener?
            context is OnTextColorListener -> context
            else -> null
        }
        // Throws if neither implements the listener, so a missing host is reported at attach time.
        listener = imagePickerListener ?: throw RuntimeException(
            parentFragment.toString() + " or " + context.toString()
                    + " must implementation " + OnTextColorListener::class.java.name
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.dralavo.davinci.R.layout.de_fragment_text_color, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        textColorPickerView.setLayoutType(1, 0)
        bgColorPickerView.setLayoutType(1, 0)

        // Each palette gets its own color array and its own listener below, so text and background
        // choices stay independent.
        textColorPickerView.setColorList(DeColorPickerView.TEXT_COLOR_ARR)
        bgColorPickerView.setColorList(DeColorPickerView.BG_COLOR_ARR)
        // 设置监听器
        textColorPickerView.setOnColorSelectedListener(object :
            DeColorPickerView.OnColorSelectedListener {
            // Forwards only the chosen color; the view argument is not used.
            override fun onColorSelected(view: DeColorPickerView?, color: Int) {
                listener?.onTextColorSelected(color)
            }
        })
        bgColorPickerView.setOnColorSelectedListener(object :
            DeColorPickerView.OnColorSelectedListener {
            override fun onColorSelected(view: DeColorPickerView?, color: Int) {
                listener?.onBgColorSelected(color)
            }
        })

        // Launches the input screen seeded with the current text. The result comes back through
        // onActivityResult under the same 6868 code.
        etContent.setOnClickListener {
            DeTextInputActivity.start(this, etContent.text.toString(), -1, 6868)
        }
    }

    /**
     * 更新内容
     */
    fun updateContent(content: String?, textColor: Int, bgColor: Int) {
        // Call only while the view exists, since the widgets are looked up from it.
        // TextMainFragment calls this after each text change to keep the panel in sync.
        etContent.setText(content)
        textColorPickerView.selectedColor = textColor
        bgColorPickerView.selectedColor = bgColor
    }

    companion object {

    }

    // Callbacks for the three edits this panel produces: text color, background color and new
    // content.
    interface OnTextColorListener {
        fun onTextColorSelected(textColor: Int)
        fun onTextChanged(content: String)
        fun onBgColorSelected(bgColor: Int)
    }
}
