/*
 * Provides a single image-picking cell with its own layout and a shared click handler. createView
 * inflates the layout and caches four views. bindListeners gives all four views one click handler.
 * While no image is selected, a click opens the picker; otherwise it opens the inherited popup
 * anchored on the image view. showImage switches between an add-image placeholder and a
 * center-cropped preview of the file, with the shadow and tips overlays visible only for the
 * preview.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import app.media.util.AppUtil
import com.ai.material.videoeditor3.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.io.File

open class InputImageCellComponent(context: Context, container: ViewGroup)
    : InputImageComponent(context, container) {

    private lateinit var rootView2: View
    private lateinit var imageView: ImageView
    private lateinit var shadowView: View
    private lateinit var tipsView: View

    override fun bindListeners() {
        val listener = View.OnClickListener {
            if(!AppUtil.isThrottled(500L)) {
                // This calls launchImagePicker directly, unlike the parent's click path, which
                // goes through the ad-gated callback.
                if (imageUri == null) {
                    launchImagePicker()
                } else {
                    showPopup(imageView)
                }
            }
        }
        rootView2.setOnClickListener(listener)
        imageView.setOnClickListener(listener)
        shadowView.setOnClickListener(listener)
        tipsView.setOnClickListener(listener)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.video_editor_3_input_image_cell, container, false)
        rootView2 = view
        imageView = view.findViewById(R.id.image_view)
        shadowView = view.findViewById(R.id.shadow_view)
        tipsView = view.findViewById(R.id.tips_view)
        // Starts the cell in the placeholder state; this must come after the findViewById calls,
        // because showImage uses the lateinit views.
        showImage(null)
        return view
    }


    override fun showImage(real: File?) {
        // A file that no longer exists is treated like null, so a stale imageUri path still shows
        // the placeholder and hides both overlays.
        if (real == null || !real.exists()) {
            imageView.setImageResource(R.drawable.video_editor_ic_add_image)
            shadowView.isVisible = false
            tipsView.isVisible = false
        } else {
            // Both Glide caches are bypassed because tmpCropFile keeps the same path across crops,
            // so a cached entry for that path could show an earlier image.
            shadowView.isVisible = true
            tipsView.isVisible = true
            // load from file
            Glide.with(imageView)
                .load(real)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .centerCrop()
                .into(imageView)
        }
    }
}
