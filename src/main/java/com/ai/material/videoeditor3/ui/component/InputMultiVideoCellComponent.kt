/*
 * Compact cell for a multi-video input. It shows a center-cropped thumbnail of the first video
 * with the video count over a shadow, or an add-video icon when the list is empty, and any tap
 * opens the parent's media picker. Its overrides replace the parent's header and list rendering
 * with this single image and counter.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.component.bean.VideoData
import com.bumptech.glide.Glide
import com.yy.bi.videoeditor.pojo.InputBean
import java.io.File

class InputMultiVideoCellComponent(context: Context, container: ViewGroup) :
    InputMultiVideoComponent(context, container) {

    private lateinit var shadowView: View
    private lateinit var imageView: ImageView
    private lateinit var tipsView: TextView

    /**
     * One shared listener on the root and on each child, so a tap anywhere in the cell opens the
     * picker.
     */
    override fun bindListeners() {
        val clickListener = View.OnClickListener {
            openMediaPicker()
        }
        rootView.setOnClickListener(clickListener)
        imageView.setOnClickListener(clickListener)
        shadowView.setOnClickListener(clickListener)
        tipsView.setOnClickListener(clickListener)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.video_editor_3_input_multi_video_cell, container, false)

        this.imageView = view.findViewById(R.id.image_view)
        this.shadowView = view.findViewById(R.id.shadow_view)
        this.tipsView = view.findViewById(R.id.tips_view)
        return view
    }

    /**
     * Ignores the bean and always resets to the empty look. The count appears only once
     * applyVideoList receives videos.
     */
    override fun updateHeaderLayout(bean: InputBean) {
        this.imageView.setImageResource(R.drawable.video_editor_ic_add_video)
        shadowView.visibility = View.GONE
        tipsView.visibility = View.GONE
    }

    /**
     * For example, two videos show "2" with the shadow visible, and Glide loads a thumbnail from
     * the first entry's filepath.
     */
    override fun applyVideoList(videoList: ArrayList<VideoData>) {
        if (videoList.isEmpty()) {
            this.imageView.setImageResource(R.drawable.video_editor_ic_add_video)
            this.tipsView.text = ""
            this.tipsView.visibility = View.GONE
            this.shadowView.visibility = View.GONE
        } else {
            this.tipsView.text = "${videoList.size}"
            this.tipsView.visibility = View.VISIBLE
            this.shadowView.visibility = View.VISIBLE
            Glide.with(imageView).load(File(videoList[0].filepath)).centerCrop().into(this.imageView)
        }
    }
}
