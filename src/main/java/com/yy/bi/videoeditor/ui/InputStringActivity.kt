/*
 * Edits one text value for a template input and returns it to the calling fragment. `launch` packs
 * an InputBean, the current text and a resource path into extras. `onCreate` wires listeners, then
 * `initData` reads those extras and sets the length filter, line mode, counter, random button and
 * pattern filter on `etValue`. Confirm returns the non-empty text under ARG_CONTENT, which
 * `parseContent` reads back. Cancel returns RESULT_CANCELED. The back key is swallowed, so only
 * the two buttons close the screen.
 */
package com.yy.bi.videoeditor.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.jalvevan.JalveVan
import com.yy.bi.videoeditor.common.R
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.utils.getRandomTextList
import com.yy.bi.videoeditor.utils.hasRandomText
import kotlinx.android.synthetic.main.video_editor_input_string_activity.*
import app.log.Logger
import java.util.ArrayList
import java.util.Locale
import java.util.regex.Pattern

class InputStringActivity : FragmentActivity() {
    private var content: String? = null
    private var inputBean: InputBean? = null
    private var resourcePath: String? = null
    private var randomList: ArrayList<String>? = null

    /**
     * Back key down and up events are both consumed here, so the hardware back key never finishes
     * the activity or sets a result.
     */
    @SuppressLint("RestrictedApi")
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Does nothing when no view has focus or the focused view is not attached to a window.
     */
    private fun hideKeyboard() {
        val view = currentFocus
        if (view != null) {
            val token = view.windowToken
            if (token != null) {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(token, 0)
            }
        }
    }

    private fun initData() {
        val intent = intent

        @Suppress("UNUSED_VARIABLE")
        val materialId = intent.getStringExtra(ARG_MATERIAL_ID)

        @Suppress("UNUSED_VARIABLE")
        val materialName = intent.getStringExtra(ARG_MATERIAL_NAME)

        resourcePath = intent.getStringExtra(ARG_RESOURCE_PATH)

        // The non-null cast means the activity must be started through `launch`, which always puts
        // this extra.
        inputBean = intent.getSerializableExtra(ARG_INPUT_BEAN) as InputBean
        content = intent.getStringExtra(ARG_CONTENT)

        val inputBean = inputBean ?: return

        // The length filter replaces whatever filters the layout set. A maxLength of zero or less
        // clears them and hides the counter. `applyInputFilter` runs later and appends to this
        // array, so this step must come first.
        if (inputBean.maxLength > 0) {
            etValue.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(inputBean.maxLength))
            tvLimitLength.visibility = View.VISIBLE
        } else {
            etValue.filters = arrayOf()
            tvLimitLength.visibility = View.GONE
        }

        if (hasRandomText(inputBean)) {
            btnRandom.visibility = View.VISIBLE
        } else {
            btnRandom.visibility = View.GONE
        }

        etValue.setText(content)
        etValue.hint = inputBean.tips

        // A multiline value of 1 allows up to 99 lines. Anything else forces one line, with a Done
        // key on the keyboard.
        if (inputBean.multiline == 1) {
            etValue.setLines(99)
            etValue.maxLines = 99
        } else {
            etValue.maxLines = 1
            etValue.setSingleLine(true)
            etValue.imeOptions = EditorInfo.IME_ACTION_DONE
        }
        applyInputFilter(etValue, inputBean)

        // Shows the starting count, e.g. "3/20" for three preset characters and a maxLength of 20.
        tvLimitLength
            .text = String.format(Locale.US, "%d/%d", etValue.text.length, inputBean.maxLength)

        runOnUiThread {
            etValue.setSelection(etValue.text.length)
        }
    }

    private fun initViews() {
        btnOk.setOnClickListener {
            confirmEdit()
        }
        btnCancel.setOnClickListener {
            cancelEdit()
        }
        etValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Returns early until `initData` has set inputBean. The counter is refreshed only
            // while it is visible, that is, when maxLength is above zero.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val inputBean = inputBean ?: return

                if (tvLimitLength.visibility == View.VISIBLE) {
                    tvLimitLength.text = etValue.text.length.toString() + "/" + inputBean.maxLength
                }

            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        // If the field already has text, a confirmation dialog runs before it is overwritten. An
        // empty field is filled at once.
        btnRandom.setOnClickListener {
            if (etValue.text.toString().isNotEmpty()) {
                showRandomTipsDialog()
            } else {
                fillRandomText()
            }
        }
    }

    private fun cancelEdit() {
        hideKeyboard()
        val data = Intent()
        setResult(Activity.RESULT_CANCELED, data)
        finish()
    }

    /**
     * Empty text keeps the screen open and shows the hint as a toast instead of returning a
     * result.
     */
    private fun confirmEdit() {
        if (etValue.text.toString().isEmpty()) {
            JalveVan.getInstance().toast.text(etValue.hint.toString())
            return
        }
        hideKeyboard()
        val data = Intent()
        data.putExtra(
            ARG_CONTENT,
            etValue.text.toString()
        )
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * Picks a whole-text pattern from stringType, matched case-insensitively. For a "regular"
     * prefix, substring(8) drops those seven letters and one separator character, so
     * "regular:[a-z]*" yields "[a-z]*". A bad regex or a string that is too short is caught, and
     * then no pattern filter is added.
     */
    private fun applyInputFilter(
        editText: EditText,
        inputBean: InputBean
    ) {
        var inputFilter: PatternInputFilter? = null
        when {
            "number".equals(inputBean.stringType, true) -> {
                val pattern = Pattern.compile("[0-9]*")
                inputFilter = PatternInputFilter(pattern)
            }
            "english".equals(inputBean.stringType, true) -> {
                val pattern = Pattern.compile("[a-zA-Z]*")
                inputFilter = PatternInputFilter(pattern)
            }
            "chinese".equals(inputBean.stringType, true) -> {
                val pattern = Pattern.compile("[\\u4E00-\\u9FA5]*")
                inputFilter = PatternInputFilter(pattern)
            }
            inputBean.stringType?.lowercase(Locale.getDefault())?.startsWith("regular") == true -> {
                try {
                    //截取正则
                    val regulative = inputBean.stringType!!.substring(8)
                    inputFilter = PatternInputFilter(
                        Pattern.compile(
                            regulative
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        if (inputFilter != null) {
            // The new array is one slot larger. The loop copies the existing filters, leaving i on
            // the last slot for the pattern filter.
            val filters = arrayOfNulls<InputFilter>(editText.filters.size + 1)
            var i = 0
            while (i < filters.size - 1) {
                filters[i] = editText.filters[i]
                i++
            }
            filters[i] = inputFilter
            editText.filters = filters
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API level 26 exactly gets an unspecified orientation; every other level is locked to
        // portrait.
        requestedOrientation = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // The theme is applied before setContentView so the layout inflates with it.
        setTheme(JalveVan.getInstance().themeResId)
        setContentView(R.layout.video_editor_input_string_activity)
        // initViews runs first, so the text watcher is already attached when initData sets the
        // starting text.
        initViews()
        initData()
    }


    /**
     * The loaded list is cached in randomList, so the bean is asked for it only once. A null
     * result stays uncached and is asked for again on the next tap.
     */
    private fun fillRandomText() {
        try {
            var textList = randomList
            if (textList == null) {
                val inputBean = inputBean ?: return
                textList = inputBean.getRandomTextList(resourcePath)
            }
            randomList = textList
            if (textList.isNullOrEmpty()) {
                return
            }
            // Math.random() is below 1, so the index stays below size. For example, 5 entries with
            // 0.73 gives 3.65, which truncates to 3.
            val index = (textList.size * Math.random()).toInt()
            etValue.setText(textList[index])
        } catch (e: Exception) {
            // Any failure while loading or picking is printed and logged, and the field is left
            // unchanged.
            e.printStackTrace()
            Logger.error("InputStringComponent", "resetBeanNameWithFile fail", e)
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. The negative button only closes it;
     * the positive button replaces the text.
     */
    private fun showRandomTipsDialog() {
        AlertDialog.Builder(this)
            .setMessage(R.string.video_editor_template_random_text_tips)
            .setCancelable(false)
            .setNegativeButton(R.string.video_editor_cancel, null)
            .setPositiveButton(R.string.video_editor_confirm) { _, _ ->
                fillRandomText()
            }.show()
    }

    companion object {
        private const val ARG_INPUT_BEAN = "INPUT_BEAN"
        private const val ARG_CONTENT = "CONTENT"
        private const val ARG_MATERIAL_ID = "MATERIAL_ID"
        private const val ARG_MATERIAL_NAME = "MATERIAL_NAME"
        private const val ARG_RESOURCE_PATH = "RESOURCE_PATH"

        @JvmStatic
        fun parseContent(data: Intent?): String? {
            return data?.getStringExtra(ARG_CONTENT)
        }

        @JvmStatic
        fun launch(
            fragment: Fragment,
            inputBean: InputBean,
            content: String?,
            requestCode: Int,
            materialId: String?,
            materialName: String?,
            resourcePath: String?
        ) {
            // The extras set here are the ones initData reads. The result is delivered to the
            // fragment under requestCode.
            val intent = Intent(fragment.context, InputStringActivity::class.java)
            intent.putExtra(ARG_INPUT_BEAN, inputBean)
            intent.putExtra(ARG_CONTENT, content)
            intent.putExtra(ARG_MATERIAL_ID, materialId)
            intent.putExtra(ARG_MATERIAL_NAME, materialName)
            intent.putExtra(ARG_RESOURCE_PATH, resourcePath)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Checks each edit against the pattern by testing the full text that the edit would produce.
     */
    class PatternInputFilter(private val pattern: Pattern) : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence {
            // Rebuilds the would-be text: dest before dstart, then the inserted slice of source,
            // then dest from dend to its end.
            val temp = (dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                .toString() + dest.subSequence(
                dend, dest.length
            ).toString())
            val matcher = pattern.matcher(temp)
            // Returning "" rejects the edit and returning source keeps it. hitEnd lets through
            // text that is still matching when it ran out. With [0-9]*, adding "3" to "12" gives
            // "123", which matches and is kept. Adding "a" gives "12a", which neither matches nor
            // hits the end, so it is dropped.
            return if (!matcher.matches() && !matcher.hitEnd()) "" else source
        }
    }
}
