/*
 * Displays up to two recommended materials and lets the user jump straight into editing one of
 * them. On init it reads the material id from the arguments, then shows a cached list from the
 * arguments if one exists, or otherwise asks the view model to load recommendations for that id.
 * The view model's materials feed showRecommended through the observer, and showRecommended writes
 * the list back into the arguments. A recreated fragment can then show the same items without
 * loading again. Build instances with create() so that key_material_id is present.
 */
package com.ai.fly.biz.material.edit

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ai.fly.R
import com.bi.basesdk.pojo.MaterialItem
import kotlinx.android.synthetic.main.activity_material_recommended.*
import app.base.ui2.BaseFragment2
import app.material.edit.impl.DebouncedClickListener
import app.material.edit.impl.RecommendedMaterialViewModel
import java.util.ArrayList

class MaterialRecommendedFragment : BaseFragment2() {

    private val layoutId = R.layout.activity_material_recommended
    private var materialId: String? = null

    /**
     * Scoped to this fragment and created on first access, which happens in initData or
     * initListener.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(RecommendedMaterialViewModel::class.java)
    }


    fun showRecommended(list: List<MaterialItem>?) {
        // A null or empty list hides the whole recommendation block rather than showing blank item
        // views.
        if (list.isNullOrEmpty()) {
            recommendedRootLayout.visibility =
                View.GONE
        } else {
            recommendedRootLayout.visibility =
                View.VISIBLE
            val material1 = list[0]
            materialItemView1.bindData(material1)
            // Only the first two items are displayed: a five-item list binds items 0 and 1, while
            // a one-item list leaves the second view untouched.
            if (list.size > 1) {
                val material2 = list[1]
                materialItemView2
                    .bindData(material2)
            }
            // The full list is cached, not just the two items shown.
            saveMaterialList(list)
        }
    }

    fun getMaterialList(): List<MaterialItem>? {
        val arguments = arguments
        if (arguments != null) {
            // Returns null when there are no arguments or the key was never saved, and initData
            // treats that as the signal to load.
            val serializable = arguments.getSerializable("key_material_list")
            if (serializable is List<*>) {
                return serializable as List<MaterialItem>?
            }
        }
        return null
    }

    fun saveMaterialList(list: List<MaterialItem>) {
        // Reusing the existing bundle keeps key_material_id next to the list; the copy into
        // ArrayList gives Bundle a Serializable value.
        val arguments = arguments ?: Bundle()
        arguments.putSerializable("key_material_list", ArrayList(list))
        // Fragment.setArguments throws once state is saved, so a new bundle is only attached
        // before that point; an existing bundle is already updated in place.
        if (!isStateSaved) {
            this.arguments = arguments
        }
    }

    companion object Factory {

        fun create(materialId: String): MaterialRecommendedFragment {
            return MaterialRecommendedFragment().apply {
                val bundle = Bundle().apply {
                    putString("key_material_id", materialId)
                }
                arguments = bundle
            }
        }
    }

    override fun getRootLayoutId() = layoutId;

    /**
     * The id must be read before the cached-list check, because loading depends on it when no list
     * is cached.
     */
    override fun initData() {
        arguments?.let {
            materialId = it.getString("key_material_id")
        }
        val materialList = getMaterialList()
        if (materialList != null) {
            showRecommended(materialList)
        } else {
            materialId?.let {
                viewModel.loadRecommendedMaterials(it)
            }
        }
    }

    override fun initListener() {
        materialItemView1
            .setOnClickListener(object : DebouncedClickListener() {
                override fun onValidClick(v: View?) {
                    activity?.let { activity ->
                        val item =
                            materialItemView1
                                .materialItem
                        if (item != null) {
                            // Opens the editor for the bound item and finishes the host activity,
                            // so back does not return here.
                            MaterialEditActivity.startWithMaterialItem(activity, item)
                            activity.finish()
                        }
                    }
                }
            })
        materialItemView2
            .setOnClickListener(object : DebouncedClickListener() {
                override fun onValidClick(v: View?) {
                    activity?.let { activity ->
                        val item =
                            materialItemView2
                                .materialItem
                        if (item != null) {
                            MaterialEditActivity.startWithMaterialItem(activity, item)
                            activity.finish()
                        }
                    }
                }
            })
        // Bound to the fragment's lifecycle; each emission rebinds the views and refreshes the
        // cached list.
        viewModel.getMaterials().observe(this, Observer {
            showRecommended(it)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
