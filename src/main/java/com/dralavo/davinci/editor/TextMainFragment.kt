/*
 * Hosts the text tools: an add-text button and an embedded TextColorFragment, found through the
 * child fragment manager. Both the button and openTextInput launch DeTextInputActivity with
 * request code 4712. The isAddingText flag, set at launch, decides whether the returned text is
 * reported as a new item or as a change to the current one. Color and content events from the
 * child panel are relayed to an OnTextMainListener from the parent or host, and each returned text
 * is written back into the panel.
 */
package com.dralavo.davinci.editor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import davinci.ui.BaseDavinciFragment
import kotlinx.android.synthetic.main.de_fragment_text_color.*
import kotlinx.android.synthetic.main.de_fragment_text_main.*

class TextMainFragment : BaseDavinciFragment(), TextColorFragment.OnTextColorListener {

    var listener: OnTextMainListener? = null
    // Set by the add button and cleared by openTextInput; whichever launch came last decides
    // whether a result is reported as added or changed.
    private var isAddingText = false

    private val textColorFragment: TextColorFragment by lazy {
        // Resolved on first use and then cached. The cast throws if no TextColorFragment is
        // registered under that id, so first use must come after the child exists.
        childFragmentManager.findFragmentById(com.dralavo.davinci.R.id.textColorFragment) as TextColorFragment
    }

    /**
     * 初始化监听器
     */
    private fun initListeners() {
        btnAddText.setOnClickListener {
            // Starts from empty content, so a returned text becomes a new item.
            isAddingText = true
            DeTextInputActivity.start(this, "", -1, 4712)
        }
    }

    /**
     * 更新文字颜色面板中的内容
     */
    fun updateTextContent(content: String?, textColor: Int, bgColor: Int) {
        // Passes straight through to the child panel, with the same requirement that its view
        // exists.
        textColorFragment.updateContent(content, textColor, bgColor)
    }

    fun openTextInput(content: String?) {
        // Editing existing text, so the result is reported through onTextChanged.
        isAddingText = false
        // 打开文本输入，4712 为请求码
        DeTextInputActivity.start(this, content, -1, 4712)
    }

    fun showAddTextLayout() {
        // Callers toggle the add-text area; nothing here changes it on its own.
        addTextLayout.visibility = View.VISIBLE
    }

    fun hideAddTextLayout() {
        addTextLayout.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Example: after the add button, a returned "Hi" gives onTextAdded("Hi", BLACK, WHITE);
        // after openTextInput, it gives onTextChanged("Hi").
        if (requestCode == 4712 && resultCode == Activity.RESULT_OK) {
            DeTextInputActivity.getInputContent(data)?.let {
                if(isAddingText){
                    listener?.onTextAdded(it, Color.BLACK, Color.WHITE)
                }else {
                    listener?.onTextChanged(it)
                }
                // The panel is then refreshed with the new text, keeping the colors already
                // selected in both palettes.
                textColorFragment.updateContent(it, textColorPickerView.selectedColor, bgColorPickerView.selectedColor)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // 获取回调接口
        val imagePickerListener: OnTextMainListener? = when {
            // The parent fragment is checked first, then the host context; if neither implements
            // the interface, attaching throws.
            parentFragment is OnTextMainListener -> parentFragment as OnTextMainListener?
            context is OnTextMainListener -> context
            else -> null
        }
        listener = imagePickerListener ?: throw RuntimeException(
            parentFragment.toString() + " or " + context.toString()
                    + " must implementation " + OnTextMainListener::class.java.name
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.dralavo.davinci.R.layout.de_fragment_text_main, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the add button needs wiring here; results arrive through onActivityResult and the
        // child's callbacks.
        initListeners()
    }

    override fun onTextColorSelected(textColor: Int) {
        listener?.onTextColorChanged(textColor)
    }

    override fun onTextChanged(content: String) {
        // Relays the child's change upward, then echoes the text back into the panel with its
        // current colors.
        listener?.onTextChanged(content)
        textColorFragment.updateContent(content, textColorPickerView.selectedColor, bgColorPickerView.selectedColor)
    }

    override fun onBgColorSelected(bgColor: Int) {
        // Relayed upward unchanged, like the text color.
        listener?.onBgColorChanged(bgColor)
    }

    companion object {
        @JvmStatic
        fun newInstance(): TextMainFragment {
            return TextMainFragment()
        }
    }

    interface OnTextMainListener {
        /**
         * onTextAdded carries the initial colors of a new item; the other three report single
         * edits to the current text.
         */
        fun onTextColorChanged(textColor: Int)
        fun onTextChanged(content: String)
        fun onBgColorChanged(bgColor: Int)
        fun onTextAdded(content: String, textColor: Int, bgColor: Int)
    }
}
