/*
 * Dropdown input row: a title, the current value and a drop-down button. Clicking the value or the
 * button opens a single-choice dialog of the bean's dropdown names. Picking an entry stores it in
 * selectedDropdown, shows its name and dispatches an input change to the handler set on the base
 * class. selectedDropdown carries @Save, and updateView only picks a default when it is still
 * null.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.ai.material.videoeditor3.R
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.widget.VeSingleChoiceDialog
import saveme.Save
import app.log.Logger

class InputEffectComponent constructor(context: Context, container: ViewGroup) :
    BaseInputComponent<InputBean.Dropdown>(context, container) {

    companion object {
        private const val TAG = "InputEffectComponent"
    }

    /**
     * Nullable because they are filled in createView, reset by these initializers, then filled
     * again by the init block.
     */
    private var titleView: TextView? = null
    private var valueView: TextView? = null
    private var dropDownButton: ImageButton? = null

    init {
        // createView ran inside the base constructor, before the initializers above reset these
        // fields to null, so the views are looked up again here.
        titleView = getRootView().findViewById(R.id.title_tv)
        valueView = getRootView().findViewById(R.id.value_tv)
        dropDownButton = getRootView().findViewById(R.id.drop_down_ib)
    }

    @JvmField
    @Save
    var selectedDropdown: InputBean.Dropdown? = null

    /**
     * Runs from the base constructor while the view fields still hold what createView set; the
     * value text and the button share one listener.
     */
    override fun bindListeners() {
        val onClickListener = View.OnClickListener {
            showSingleChoiceDialog()
        }
        valueView?.setOnClickListener(onClickListener)
        dropDownButton?.setOnClickListener(onClickListener)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View =
        inflater.inflate(R.layout.video_editor_3_input_effect, container, false).apply {
            titleView = findViewById(R.id.title_tv)
            valueView = findViewById(R.id.value_tv)
            dropDownButton = findViewById(R.id.drop_down_ib)
        }

    override fun updateView() {
        inputBean.let { input ->
            titleView?.text = input.title

            // A default is taken only when nothing is chosen, so an earlier or restored choice
            // survives a new bean. Example: dropdown [A, B] with no choice selects A; with no
            // entries, the tips text is shown.
            if (selectedDropdown == null) {
                if (input.dropdown != null && input.dropdown.size > 0) {
                    selectedDropdown = input.dropdown[0]
                }
            }

            selectedDropdown?.let { selectedDrop ->
                valueView?.text = selectedDrop.name
            } ?: run {
                valueView?.text = input.tips
            }
        }
    }

    fun getSelectedItem(): InputBean.Dropdown? = selectedDropdown

    // ============================================= 下拉列表 =============================================

    /**
     * 显示单选对话框
     */
    private fun showSingleChoiceDialog() {
        val input = inputBean

        if (input.dropdown.isNullOrEmpty()) {
            return
        }

        // No dialog is shown without an activity, or when the activity is finishing or destroyed.
        fragment.activity?.let { activity ->
            if (activity.isFinishing || activity.isDestroyed) {
                return@let
            }

            try {
                var selectedIndex = -1
                // Preselection matches by name, so with repeated names the last match wins, and -1
                // means no row is preselected. Example: names [A, B, A] with A chosen give index
                // 2.
                val selectedName = if (selectedDropdown == null) "" else selectedDropdown?.name
                val items = arrayOfNulls<String>(input.dropdown.size)
                for (i in input.dropdown.indices) {
                    items[i] = input.dropdown[i].name
                    if (selectedName == input.dropdown[i].name) {
                        selectedIndex = i
                    }
                }
                VeSingleChoiceDialog(activity).apply {
                    setItems(items.toList(), selectedIndex)
                    setOnItemChoiceListener(object :
                        VeSingleChoiceDialog.OnItemChoiceListener {
                        override fun onItemChosen(
                            dialog: VeSingleChoiceDialog,
                            chosenIndex: Int,
                            chosenData: List<String?>
                        ) {
                            // Checked against the bean read when the dialog opened; the dialog
                            // closes whatever was chosen.
                            if (chosenIndex in input.dropdown.indices) {
                                selectedDropdown = input.dropdown[chosenIndex]
                                valueView?.text = selectedDropdown?.name
                                dispatchInputChangeEvent()
                            }
                            dialog.dismiss()
                        }
                    })
                    show()
                }
            } catch (e: Exception) {
                // Failures while building or showing the dialog are logged, not rethrown.
                Logger.error(TAG, "showSingleChoiceDialog() failed.", e)
            }
        }
    }

    override fun onBeanChanged(bean: InputBean) {
        updateView()
    }

    /**
     * Always true, whatever isTip is.
     */
    override fun validate(isTip: Boolean): Boolean {
        return true
    }
}
