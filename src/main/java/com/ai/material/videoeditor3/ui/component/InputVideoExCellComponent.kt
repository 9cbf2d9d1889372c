/*
 * Shows a tappable input cell that lets the user add a video or image, then displays a thumbnail
 * of it. createView inflates the layout, keeps references to its child views and hides the shadow
 * and tips overlays. bindListeners sends taps on the root and every child to one handler: it
 * previews when selectedMedia is set and asks to add media otherwise. updateUI reveals the
 * overlays and loads the thumbnail. createView must run before bindListeners or updateUI, since
 * both use the lateinit fields it assigns.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.media.util.AppUtil
import app.lyric.util.VeVideoUtils
import com.ai.material.videoeditor3.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

open class InputVideoExCellComponent(context: Context, container: ViewGroup) : InputVideoExComponent(context, container) {

    /**
     * Reading these before createView assigns them throws UninitializedPropertyAccessException.
     */
    private lateinit var imageView: ImageView
    private lateinit var shadowView: View
    private lateinit var tipsView: View

    override fun bindListeners() {
        val click = object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Ignore repeated taps within 500 ms
                if (AppUtil.isThrottled(500)) {
                    return
                }

                // A non-null selectedMedia means media is already chosen, so a tap opens the
                // preview instead of the picker.
                if (selectedMedia != null) {
                    onPreviewClick(imageView)
                } else {
                    onAddClick()
                }
            }
        }

        rootView.setOnClickListener(click)
        imageView.setOnClickListener(click)
        shadowView.setOnClickListener(click)
        tipsView.setOnClickListener(click)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        // Passing false for attachToRoot returns the inflated layout itself and leaves attaching
        // it to the caller.
        val rootView = inflater.inflate(R.layout.video_editor_3_input_video_cell, container, false)
        imageView = rootView.findViewById(R.id.image_view)
        shadowView = rootView.findViewById(R.id.shadow_view)
        tipsView = rootView.findViewById(R.id.tips_view)

        shadowView.visibility = View.GONE
        tipsView.visibility = View.GONE

        return rootView
    }

    override fun updateUI(isVideo: Boolean, filepath: String) {
        // The overlays stay hidden until there is media to show.
        shadowView.visibility = View.VISIBLE
        tipsView.visibility = View.VISIBLE

        if (isVideo) {
            // Decode a frame off the main thread, then show it on the main thread
            lifecycleScope.launch(Dispatchers.IO) {
                val bitmap = VeVideoUtils.getVideoFrameBitmap(filepath)
                // If no frame can be read, the image view keeps whatever it showed before.
                if (bitmap != null) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        Glide.with(imageView).load(bitmap).into(imageView)
                    }
                }
            }
        } else {
            // Skipping the disk and memory caches means each update reads the file at this path as it is now,
            // rather than a cached copy.
            Glide.with(imageView).load(File(filepath)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageView)
        }
    }
}
