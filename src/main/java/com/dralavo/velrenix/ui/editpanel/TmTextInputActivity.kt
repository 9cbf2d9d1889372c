/*
 * A text entry screen started for result from an Activity or a Fragment, configured by extras for
 * initial text, maximum length and single or multi-line input. Its result carries the typed text
 * under the same "ext_input_content" key that parseContent reads. Tapping the background, pressing
 * OK, or the keyboard being hidden all return RESULT_OK with the current text, while cancel
 * returns RESULT_CANCELED without data. Listeners are bound before the views are filled so that
 * setting the initial text already updates the OK button and the counter.
 */
package com.dralavo.velrenix.ui.editpanel

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.Fragment
import app.util.KeyboardUtils
import app.util.KeyboardVisibilityListener
import com.dralavo.velrenix.R
import kotlinx.android.synthetic.main.tm_activity_text_input.*
import java.util.Locale

class TmTextInputActivity : Activity() {

    companion object {
        /**
         * 解析输入的内容.
         * @param intent 界面返回的intent结果，通过onActivityResult 收到的表单
         */
        @JvmStatic
        fun parseContent(intent: Intent?): String? {
            return intent?.getStringExtra("ext_input_content")
        }

        /**
         * 启动输入界面
         * @param content 初始输入框内容，不为null时显示初始内容
         * @param maxlength 最大输入长度，取值范围[0, maxlength]
         * @param isMultiLine 是否支持多行
         * @param requestCode 回调ActivityResult的requestCode
         */
        @JvmStatic
        fun launch(activityOrFragment: Any, content: String?, maxlength: Int, isMultiLine: Boolean, requestCode: Int) {
            // An argument that is neither an Activity nor a Fragment throws here before any extra
            // is set, so the second when below needs no else branch.
            val intent: Intent = when (activityOrFragment) {
                is Activity -> {
                    Intent(activityOrFragment, TmTextInputActivity::class.java)
                }
                is Fragment -> {
                    Intent(activityOrFragment.context, TmTextInputActivity::class.java)
                }
                else -> throw Exception("Must be Activity or Fragment")
            }
            // The input extra and the result extra share this key, so the caller passes and reads
            // text under one name.
            intent.putExtra("ext_input_content", content)
            intent.putExtra("ext_max_length", maxlength)
            intent.putExtra("ext_is_multi_line", isMultiLine)

            when (activityOrFragment) {
                is Activity -> {
                    activityOrFragment.startActivityForResult(intent, requestCode)
                }
                is Fragment -> {
                    // Starting from the Fragment delivers the result to that Fragment's
                    // onActivityResult rather than to its host activity.
                    activityOrFragment.startActivityForResult(intent, requestCode)
                }
            }
        }

    }

    /**
     * 最大输入长度
     */
    private var maxLength: Int = 0
    /**
     * 输入框默认内容
     */
    private var inputContent: String? = null
    /**
     * 是否支持多行
     */
    private var multiLine: Boolean = false

    /**
     * Registered on rootLayout in bindListeners and unregistered in onDestroy; it stays null until
     * binding.
     */
    private var keyboardListener: KeyboardVisibilityListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android 8.0 (API 26) leaves the orientation unspecified, other versions lock portrait
        requestedOrientation = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.tm_activity_text_input)

        // Must run before setupInputViews: the setText there fires the watcher, which sets okBtn
        // for the initial content.
        bindListeners()
        setupInputViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        keyboardListener?.let {
            KeyboardUtils.unregisterListener(rootLayout, it)
        }
    }

    private fun bindListeners() {
        // A tap on the background confirms the input rather than cancelling it.
        rootLayout.setOnClickListener {
            KeyboardUtils.hideKeyboard(this)
            returnInputResult()
        }
        okBtn.setOnClickListener {
            KeyboardUtils.hideKeyboard(this)
            returnInputResult()
        }
        cancelBtn.setOnClickListener {
            KeyboardUtils.hideKeyboard(this)
            // No data intent is set, so parseContent returns null for a cancelled result.
            this@TmTextInputActivity.setResult(Activity.RESULT_CANCELED)
            finish()
        }
        valueEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editText: Editable?) {

                editText?.let {
                    // Empty text disables OK, so confirming through the button needs at least one
                    // character.
                    okBtn.isEnabled = editText.isNotEmpty()
                    if (lengthLimitTv.visibility == View.VISIBLE) {
                        // Only refreshed while the counter is visible; e.g. 3 characters with a
                        // limit of 20 show "3/20", and Locale.US keeps ASCII digits.
                        lengthLimitTv.text = String.format(Locale.US, "%d/%d",
                                valueEt.text.length, maxLength)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // 监听Input 外部键盘收起
        keyboardListener = object : KeyboardVisibilityListener(this@TmTextInputActivity) {
            override fun onVisibilityChanged(visible: Boolean) {
                // Hiding the keyboard confirms the input, so closing it by other means also
                // returns the current text.
                if (!visible) {
                    returnInputResult()
                }
            }
        }
        KeyboardUtils.registerListener(rootLayout, keyboardListener)
    }

    private fun returnInputResult() {
        val ret = Intent()
        ret.putExtra("ext_input_content", valueEt.text.toString())
        setResult(Activity.RESULT_OK, ret)
        finish()
    }

    private fun setupInputViews() {
        inputContent = intent.getStringExtra("ext_input_content")
        // A missing extra gives -1; any value of 0 or below means no length filter and a hidden
        // counter.
        maxLength = intent.getIntExtra("ext_max_length", -1)
        multiLine = intent.getBooleanExtra("ext_is_multi_line", false)

        if (maxLength > 0) {
            // LengthFilter also applies to the setText below, so initial content longer than
            // maxLength is cut to that length.
            valueEt.filters = arrayOf(InputFilter.LengthFilter(maxLength))
            lengthLimitTv.visibility = View.VISIBLE
        } else {
            valueEt.filters = arrayOf()
            lengthLimitTv.visibility = View.GONE
        }

        valueEt.setText(inputContent)
        valueEt.setSingleLine(!multiLine)
        // Set even when hidden so the counter matches the initial text.
        lengthLimitTv.text = String.format(Locale.US, "%d/%d",
                valueEt.text.length, maxLength)

        // onCreate runs on the UI thread, so this block runs immediately and places the cursor
        // after the last character.
        runOnUiThread {
            valueEt.setSelection(valueEt.text.length)
        }
    }
}
