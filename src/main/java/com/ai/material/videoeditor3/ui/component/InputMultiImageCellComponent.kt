/*
 * Compact cell for a multi-image input. It shows a thumbnail of the first selected image with the
 * selection count over a shadow, or an add-image icon when nothing is selected, and any tap starts
 * the parent's image picker. The selection itself is kept by the parent (imageList). This class
 * only changes how the selection is rendered, through updateViews, and re-renders it on each bean
 * change.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ai.material.videoeditor3.R
import com.yy.bi.videoeditor.mediapicker.UriResource
import com.yy.bi.videoeditor.pojo.InputBean
import java.io.File

class InputMultiImageCellComponent(context: Context, container: ViewGroup) :
    InputMultiImageComponent(context, container) {

    private lateinit var shadowView: View
    private lateinit var imageView: ImageView
    private lateinit var tipsView: TextView

    /**
     * One shared listener on the root and on each child, so a tap anywhere in the cell opens the
     * picker.
     */
    override fun bindListeners() {
        val clickListener = View.OnClickListener {
            startImagePicker()
        }
        getRootView().setOnClickListener(clickListener)
        imageView.setOnClickListener(clickListener)
        shadowView.setOnClickListener(clickListener)
        tipsView.setOnClickListener(clickListener)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.video_editor_3_input_multi_img_cell, container, false)
        this.imageView = view.findViewById(R.id.image_view);
        this.shadowView = view.findViewById(R.id.shadow_view)
        this.tipsView = view.findViewById(R.id.tips_view)
        return view
    }

    /**
     * The choice rests only on the first resource's uri path. If there is no resource, or its uri
     * has no path, the empty state shows even when the list holds more entries.
     */
    override fun updateViews(selectImageList: List<UriResource>) {
        val imageData = selectImageList.firstOrNull()

        val imgFilePath: String? = imageData?.uri?.path
        if (imgFilePath == null) {
            this.imageView.setImageResource(R.drawable.video_editor_ic_add_image)
            this.tipsView.text = ""
            this.tipsView.visibility = View.GONE
            this.shadowView.visibility = View.GONE
        } else {
            // For example, three picked images show the first one as a file-based thumbnail with
            // "3" in the tips view and the shadow visible.
            Glide.with(imageView).load(File(imgFilePath)).into(imageView)
            this.tipsView.text = "${selectImageList.size}"
            this.tipsView.visibility = View.VISIBLE
            this.shadowView.visibility = View.VISIBLE
        }
    }

    override fun onBeanChanged(bean: InputBean) {
        // The cell only shows the current selection, so it ignores the bean's title and tips
        updateViews(imageList)
    }
}
