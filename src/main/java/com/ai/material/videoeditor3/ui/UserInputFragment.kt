/*
 * Shows the editor's input components stacked in a vertical LinearLayout and brings back earlier
 * user input. onCreateView creates that layout, and getContainerView hands it back.
 * addViewToContainer then clears it, adds each component's view with a top margin, and can add a
 * pro-edit entry at the end. Last, it re-dispatches input events for components that have saved
 * data. Because rootView is lateinit, onCreateView must run before either of the other two
 * methods.
 */
package com.ai.material.videoeditor3.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.jalvevan.JalveVan
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.component.BaseInputComponent
import com.ai.material.videoeditor3.ui.component.rootView
import com.yy.bi.videoeditor.pojo.InputBean

class UserInputFragment : BaseUserInputFragment() {
    // 数据输入组件容器
    private lateinit var rootView: LinearLayout

    override fun addViewToContainer() {
        rootView.removeAllViews()
        // The margin is 10dp turned into pixels; for example, a density of 3.0 gives a 30px top
        // margin.
        val density = appContext.resources.displayMetrics.density
        for (inputComp in mInputComponentList) {
            inputComp.setPaths(mMaterialId, mMaterialName)
            val view = inputComp.rootView
            // The component's view must already carry MarginLayoutParams, because this cast is
            // made without a check.
            val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = (10 * density).toInt()
            rootView.addView(view, layoutParams)
        }
        if (mShowProEditEntry) {
            // Inflating against rootView with attachToRoot false gives the view the container's
            // layout params; it is added after the components, so it always sits last.
            JalveVan.getInstance().createInflater(context).inflate(R.layout.video_editor_3_pro_entry, rootView, false)
                .also { rootView.addView(it) }
                .setOnClickListener(mOnProEditEntryClickListener)
        }
        // 恢复数据输入
        val compCount = mInputComponentList.size
        val bindUserInput = mInputBeanList
        // Saved input is restored only when there is one bean per component, so index i pairs
        // them; 3 components with 2 beans restores nothing.
        if (null != bindUserInput && compCount == bindUserInput.size) {
            for (i in 0 until mInputComponentList.size) {
                val inputBean = mInputBeanList?.get(i) ?: InputBean()
                // A non-empty single selection takes priority; multiPath is only checked when
                // selectDataJson is empty.
                if (!TextUtils.isEmpty(inputBean.selectDataJson)) { // 单个输入
                    (mInputComponentList[i] as BaseInputComponent).dispatchInputChangeEvent()
                } else if (inputBean.multiPath != null && inputBean.multiPath.size > 0) { // 多个输入
                    for (inputBean1 in inputBean.multiPath) {
                        if (!TextUtils.isEmpty(inputBean1.selectDataJson)) {
                            (mInputComponentList[i] as BaseInputComponent).dispatchInputChangeEvent()
                            // Stops after the first filled entry, so each component gets at most
                            // one change event.
                            break
                        }
                    }
                }
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        rootView = LinearLayout(context).apply {
            this.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            this.orientation = LinearLayout.VERTICAL
        }
        return rootView
    }

    override fun getContainerView(): LinearLayout {
        return rootView
    }
}
