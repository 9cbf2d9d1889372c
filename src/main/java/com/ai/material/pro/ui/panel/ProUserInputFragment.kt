/*
 * Builds a fragment whose root is a code-created LinearLayout and fills it with the input
 * components held by the base class. onCreateView must run before addViewToContainer or
 * getContainerView, since both use rootView.
 */
package com.ai.material.pro.ui.panel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.ai.material.videoeditor3.ui.BaseUserInputFragment
import com.ai.material.videoeditor3.ui.component.BaseInputComponent

class ProUserInputFragment: BaseUserInputFragment() {
    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var rootView: LinearLayout
    override fun addViewToContainer() {
        // Clearing first keeps repeated calls from adding the same views twice.
        rootView.removeAllViews()
        val resources = appContext.resources
        val pxRatio = resources.displayMetrics.density
        mInputComponentList.forEachIndexed{ index, component ->
            component as BaseInputComponent
            component.setPaths(mMaterialId, mMaterialName)
            val componentView = component.getRootView()
            // The component's view must already carry non-null MarginLayoutParams, or the cast
            // throws.
            val lp = componentView.layoutParams as ViewGroup.MarginLayoutParams
            // Every component after the first gets a 12dp gap on its leading side, since
            // LinearLayout defaults to horizontal; at density 3 that is 36px.
            if (index > 0) {
                lp.leftMargin = (12 * pxRatio).toInt()
            }
            rootView.addView(componentView, lp)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = LinearLayout(inflater.context)
        rootView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setLayoutMode(1)
        return rootView
    }

    override fun getContainerView(): LinearLayout {
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
