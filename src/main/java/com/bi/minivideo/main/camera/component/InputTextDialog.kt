/*
 * Bottom dialog with one text field that feeds edits back through InputTextDialogListener. show
 * fills the field from text and hint, opens the IME after 100 ms, and watches the root view's
 * height to tell when the keyboard appears or disappears. Each typed chunk passes through the
 * regex filter and then the 50-character limit. Every edit refreshes the confirm button and
 * forwards the text. Confirm, cancel and a detected keyboard close all go through
 * hideImeAndNotify, which clears the listener later on the main thread.
 */
package com.bi.minivideo.main.camera.component

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.ResultReceiver
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import com.bi.minivideo.main.R
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.ui.utils.DimensUtils
import com.yy.mobile.util.ImeUtil
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import java.util.regex.Pattern

class InputTextDialog(context: Context) : Dialog(context, R.style.bottomDialog) {

    val KEY_BOARD_MIN_HEIGHT: Int
    val mRootView: View
    var lastRootViewHeight: Int = 0

    private lateinit var inputText: EditText
    private lateinit var btnCancel: ImageView
    private lateinit var btnConfirm: ImageView

    var text: String = ""
    var hint: String = ""
    var inputRegex: Pattern? = null
    var listener: InputTextDialogListener? = null

    init {
        // This is the 100 dp threshold in pixels. Root height changes larger than this are treated
        // as the keyboard showing or hiding, and smaller changes are ignored.
        KEY_BOARD_MIN_HEIGHT = DimensUtils.dip2pixel(context, 100f)
        // This must run before setContentView, because Android only accepts requestFeature before
        // content is added.
        setupWindow()
        mRootView = View.inflate(context, R.layout.dialog_lua_input_text, null)
        setContentView(mRootView)
        initView(mRootView)
    }

    fun confirmInput() {
        // The listener is cleared only inside the runnable posted after the IME result, so
        // onConfirm below still reaches it.
        hideImeAndNotify()
        listener?.onConfirm(inputText.text.toString())
        dismiss()
    }

    fun hideImeAndNotify() {
        val basicConfig = BasicConfig.getInstance()
        //打印相关log，确认键盘隐藏。
        MLog.info(TAG, "check Ime active ${ImeUtil.isImeActive(basicConfig.appContext)}")
        ImeUtil.hideIME(context, inputText, object : ResultReceiver(null) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                MLog.info(TAG, "onHideImeResult $resultCode $resultData")
                YYTaskExecutor.postToMainThread {
                    // Only RESULT_HIDDEN triggers onImeHidden. Any other result still drops the
                    // listener, so no callbacks arrive after confirm or cancel.
                    if (resultCode == InputMethodManager.RESULT_HIDDEN) {
                        listener?.onImeHidden()
                    }
                    listener = null
                }
            }
        })
    }

    fun initView(view: View) {
        inputText = view.findViewById<View>(R.id.input_text) as EditText
        btnCancel = view.findViewById<View>(R.id.img_cancel) as ImageView
        btnConfirm = view.findViewById<View>(R.id.img_confirm) as ImageView

        setCanceledOnTouchOutside(true)

        inputText.isFocusableInTouchMode = true
        inputText.isFocusable = true
        inputText.setImeActionLabel(context.getString(R.string.done), EditorInfo.IME_ACTION_DONE)
        inputText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE ) {
                // Done on blank or whitespace-only text is not consumed, because the handler
                // returns false.
                if (!TextUtils.isEmpty(inputText.text.trim().toString())) {
                    confirmInput()
                    return@setOnEditorActionListener true
                }
            }
            false
        }
        //只保留与inputRegex匹配的输入内容
        val nameFilter = InputFilter { src, _, _, _, _, _ ->
            inputRegex?.let {
                val sb = StringBuilder()
                val m = it.matcher(src.toString())
                while (m.find()) {
                    sb.append(m.group())
                }
                MLog.info("InputTextDialog","InputFilter: $src -> $sb ")
                if (sb.length == src?.length) {
                    return@InputFilter null
                }
                return@InputFilter sb.toString()
            }
            return@InputFilter null
        }
        val lengthFilter = InputFilter.LengthFilter(50)
        // The filters run in array order, so the 50-character limit applies to the text left after
        // regex filtering.
        inputText.filters = arrayOf(nameFilter, lengthFilter)
        inputText.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                updateConfirmButton()
                val text = inputText.text.toString()
                var textSend = text
                if (TextUtils.isEmpty(text)) {
                    // Empty text is sent as a single space, so onTextChanged never receives an
                    // empty string.
                    textSend = " "
                }
                listener?.onTextChanged(textSend)
            }

        })

        btnConfirm.setOnClickListener {
            confirmInput()
        }
        btnCancel.setOnClickListener {
            cancel()
        }
    }

    override fun cancel() {
        hideImeAndNotify()
        listener?.onCancel()
        super.cancel()
    }

    //清掉Dialog的默认window标题
    fun setupWindow() {
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        //设置进出场动画
        window?.setWindowAnimations(R.style.input_dialog_animation)
    }

    fun updateConfirmButton() {
        // The length is trimmed, so text made only of spaces keeps the button disabled.
        val length = inputText.text?.trim()?.length ?: 0
        val enabled = length > 0
        if (btnConfirm.isEnabled != enabled) {
            btnConfirm.isEnabled = enabled
            if (enabled) {
                btnConfirm.setImageResource(R.drawable.edit_ico_done)
            } else {
                btnConfirm.setImageResource(R.drawable.edit_ico_done_disable)
            }
        }
    }

    override fun show() {
        super.show()
        inputText.hint = hint
        // setText fires afterTextChanged, which sets the button state and sends the initial text
        // to the listener.
        inputText.setText(text)
        inputText.setSelection(inputText.text.length)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        inputText.postDelayed({
            ImeUtil.showIME(context, inputText!!, 1)
        }, 100L)
        //监听软键盘的出现和消失
        inputText.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val rootViewHeight: Int = mRootView.measuredHeight
                // The first layout only records the height. For example, if the height grows from
                // 1200 to 1800 px with a 300 px threshold, the difference of 600 counts as the
                // keyboard hiding and the dialog cancels. A shrink of the same size is only
                // logged.
                if (lastRootViewHeight > 0 && Math.abs(rootViewHeight - lastRootViewHeight) > KEY_BOARD_MIN_HEIGHT) {
                    if (rootViewHeight > lastRootViewHeight) {
                        MLog.info(TAG, "KeyBoard Hidden")
                        cancel()
                    } else {
                        MLog.info(TAG, "KeyBoard Show")
                    }
                }
                lastRootViewHeight = rootViewHeight
            }
        })
    }

    interface InputTextDialogListener {
        fun onConfirm(text: String)

        fun onImeHidden()

        fun onCancel()

        fun onTextChanged(text: String)
    }

    companion object {
        const val TAG = "InputTextDialog"
    }
}
