/*
 * Manages a single text input for an editor template, from its first value to later user edits.
 * onBeanChanged shows the bean's title and hint and picks a first value, either a random line from
 * a text file or the first dropdown name. A tap goes through onValueClicked, which opens a date
 * picker, a time picker or InputStringActivity, depending on stringType. Every way of changing the
 * value writes savedValue, then calls updateView and dispatchInputChangeEvent. A value set with
 * setPendingValue is held until onResume, which posts a ValueUpdater that opens the input page
 * with it.
 */
package com.ai.material.videoeditor3.ui.component

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.jalvevan.JalveVan
import app.media.util.TextWrapper
import com.ai.material.videoeditor3.R
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.ui.InputStringActivity
import com.yy.bi.videoeditor.utils.getRandomTextList
import com.yy.bi.videoeditor.utils.hasRandomText
import saveme.Save
import app.log.Logger
import java.util.Calendar
import java.util.Locale

open class InputStringComponent constructor(
    context: Context,
    container: ViewGroup
) : BaseInputComponent<String>(context, container) {

    // title
    private var titleView: TextView? = null

    // 显示用户输入的内容
    private var valueView: TextView? = null

    init {
        // createView ran inside the base constructor, before the initializers above reset these
        // fields to null, so the views are looked up again here.
        titleView = rootView.findViewById(R.id.title_tv)
        valueView = rootView.findViewById(R.id.value_et)
    }

    // 需要在activity回收重建时保存
    @Save
    @JvmField
    var savedValue: String? = null

    companion object {
        const val TAG = "InputStringComponent"
    }

    /**
     * The layout is inflated with attachToRoot false, so the returned view is not added to
     * container here.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val rootView = inflater.inflate(
            R.layout.video_editor_3_input_string,
            container,
            false
        )
        titleView = rootView.findViewById(R.id.title_tv)
        valueView = rootView.findViewById(R.id.value_et)
        return rootView
    }

    override fun bindListeners() {
        val clickListener = View.OnClickListener {
            onValueClicked()
        }
        // Tapping the title or the value runs the same handler, so both open the same editor.
        valueView?.setOnClickListener(clickListener)
        titleView?.setOnClickListener(clickListener)
    }

    override fun onBeanChanged(bean: InputBean) {
        titleView?.text = bean.title
        valueView?.hint = bean.tips
        // A null savedValue means nothing has been chosen yet. A non-null value, for example one
        // restored through @Save, is shown again and dispatched again instead of being replaced by
        // a default.
        if (savedValue == null) {
            // 片段没有选中过
            val isReloadDropdownWhenTextChanged = hasRandomText(bean)
            if (isReloadDropdownWhenTextChanged) {
                pickRandomFromFile(bean)
            }
            try {
                // The random pick rewrote dropdown[0].name (or, with no dropdown, set savedValue),
                // so listeners are told about the new text. A plain default only refreshes the
                // view. An empty dropdown throws there and is only logged, leaving savedValue null.
                if (isReloadDropdownWhenTextChanged) {
                    // reset
                    savedValue = bean.dropdown?.firstOrNull()?.name ?: savedValue
                    updateView()
                    dispatchInputChangeEvent()
                } else {
                    savedValue = bean.dropdown[0].name
                    updateView()
                }
            } catch (e: Exception) {
                Logger.error(TAG, "InputStringComponent initData failed", e)
            }
        } else {
            // 恢复
            updateView()
            dispatchInputChangeEvent()
        }
    }

    override fun updateView() {
        setViewText(savedValue)
    }

    /**
     * ignoreValid skips the check. Otherwise an empty or null current value fails, and the bean's
     * tips are shown as a toast only when showTip is true.
     */
    override fun validate(showTip: Boolean): Boolean {
        if (inputBean.ignoreValid) {
            return true
        }
        val value = getCurrentValue()
        if (value.isNullOrEmpty()) {
            //检测到用户未输入任何文字
            if (showTip) {
                JalveVan.getInstance().toast.showText(inputBean.tips)
            }
            return false
        }
        return true
    }

    fun onValueClicked() {
        // Only the stringType values "date" and "time" open a picker and return early. Any other
        // type, or a null one, falls through to the text input page, which is seeded with the
        // current value.
        inputBean.stringType?.let { type ->
            when (type) {
                "date" -> {
                    showDatePicker()
                    return
                }
                "time" -> {
                    showTimePicker()
                    return
                }
                else -> {}
            }
        }
        openInputActivity(getCurrentValue())
    }

    /**
     * A value of -1 means nothing has been picked yet. The first picker opened fills these fields
     * from the current time, and later openings start from the last choice.
     */
    private var pickedYear = -1
    private var pickedMonth = -1
    private var pickedDay = -1

    private var pickedHour = -1
    private var pickedMinute = -1

    /**
     * When savedValue is null or empty, the text the view currently shows is returned instead.
     */
    open fun getCurrentValue(): String? {
        if (savedValue.isNullOrEmpty()) {
            return valueView?.text.toString()
        }
        return savedValue
    }

    private fun openInputActivity(default: String?) {
        InputStringActivity.launch(
            fragment, inputBean, default,
            primaryId, primaryPath, secondaryPath, resourcePath
        )
    }

    private fun wrapText(bean: InputBean, text: String): String {
        // Wrapping needs all three conditions. For example, with autoWrapLength 10 a 25-character
        // multiline text goes to TextWrapper, while an 8-character text, or any text when
        // multiline is not 1, is returned unchanged.
        if (bean.multiline == 1 && bean.autoWrapLength > 0 && text.length > bean.autoWrapLength) {
            return TextWrapper.wrapText(text, bean.autoWrapLength)
        }
        return text
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // A foreign request code returns false, so the result stays unconsumed. secondaryId is
        // claimed with no action. A primaryId result that is not RESULT_OK leaves savedValue as it
        // was but still returns true.
        if (requestCode != primaryId && requestCode != secondaryId) {
            return false
        }
        if (requestCode == primaryId) {
            if (resultCode == Activity.RESULT_OK) {
                savedValue = InputStringActivity.parseContent(data)
                updateView()
                dispatchInputChangeEvent()
            }
        }
        return true
    }

    /////////////////////////// time ////////////////////////////////

    private fun showDatePicker() {
        val activity = fragment.activity ?: return
        if (pickedYear < 0) {
            val calendar = Calendar.getInstance()
            pickedYear = calendar[Calendar.YEAR]
            pickedMonth = calendar[Calendar.MONTH]
            pickedDay = calendar[Calendar.DAY_OF_MONTH]
        }
        val dialog = DatePickerDialog(
            activity,
            R.style.VideoEditorTheme_DatePickerDialog,
            { _, year, month, dayOfMonth ->
                pickedYear = year
                pickedMonth = month
                pickedDay = dayOfMonth
                // The picker gives a zero-based month, so one is added. Month index 2 and day 7
                // become "03-07" after the year.
                savedValue = String.format(Locale.US, "%02d-%02d-%02d", year, month + 1, dayOfMonth)
                updateView()
                dispatchInputChangeEvent()
            },
            pickedYear, pickedMonth, pickedDay
        )
        dialog.show()
    }

    private fun showTimePicker() {
        val activity = fragment.activity ?: return
        if (pickedHour < 0) {
            val calendar = Calendar.getInstance()
            pickedHour = calendar[Calendar.HOUR_OF_DAY]
            pickedMinute = calendar[Calendar.MINUTE]
        }
        val dialog = TimePickerDialog(
            activity,
            R.style.VideoEditorTheme_DatePickerDialog,
            { _, hourOfDay, minute ->
                pickedHour = hourOfDay
                pickedMinute = minute
                // This dialog runs in 24-hour mode, so hour 9 and minute 5 give "09:05", and 21:30
                // stays "21:30".
                savedValue = String.format(Locale.US, "%02d:%02d", pickedHour, pickedMinute)
                updateView()
                dispatchInputChangeEvent()
            },
            pickedHour, pickedMinute, true
        )
        dialog.show()
    }

    open fun setViewText(text: String?) {
        valueView?.text = text
    }

    override fun onResume() {
        super.onResume()
        // Posting to rootView delays opening the input page until after onResume has returned.
        // pendingValue is cleared only inside the runnable, after the launch.
        pendingValue?.let { value ->
            val updater = ValueUpdater(value, this@InputStringComponent)
            val view = rootView
            view.post(updater)
        }
    }

    private var pendingValue: String? = null

    open fun setPendingValue(text: String?) {
        this.pendingValue = text
    }

    // 打开输入页后清除待处理的值
    private class ValueUpdater(val value: String, val component: InputStringComponent) : Runnable {
        override fun run() {
            component.openInputActivity(value)
            component.pendingValue = null
        }
    }

    fun pickRandomFromFile(bean: InputBean) {
        try {
            // The list is read relative to resourcePath. An empty list returns early, leaving both
            // the bean and savedValue untouched.
            val strings = bean.getRandomTextList(resourcePath)
            val list = strings
            if (list.isEmpty()) {
                return
            }
            // Math.random() is in [0, 1), so the index stays within range. For a size of 3 it is
            // 0, 1 or 2.
            val selectIndex = (Math.random() * list.size).toInt()
            val dropdown = bean.dropdown?.firstOrNull()
            val text = list[selectIndex]
            // The bean itself is changed, so onBeanChanged reads this text as dropdown[0].name.
            // Without a dropdown entry the text is the value itself. A read failure is only logged.
            if (dropdown == null) {
                savedValue = wrapText(bean, text)
                return
            }
            dropdown.name = wrapText(bean, text)
        } catch (e: Exception) {
            Logger.warn(TAG, "resetBeanNameWithFile fail", e)
        }
    }
}
