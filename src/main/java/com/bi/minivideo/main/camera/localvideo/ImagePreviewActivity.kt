/*
 * Full-screen activity that shows one image given by path or URL. start puts the path into the
 * intent under image_url. onCreate sets the layout first, because the later findViewById calls
 * need it, then goes full screen, loads the image into preview_image through the image service,
 * and makes the back button finish the activity.
 */
package com.bi.minivideo.main.camera.localvideo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import app.glide.api.CacheOptions
import com.bi.baseapi.service.image.IImageService
import com.bi.baseui.basecomponent.BaseActivity
import com.bi.baseui.imageview.xuanimageview.XuanImageView
import com.bi.minivideo.main.R
import com.bumptech.glide.load.engine.DiskCacheStrategy
import tv.athena.core.axis.Axis

class ImagePreviewActivity: BaseActivity() {

    companion object {
        fun start(context: Context, videoPath: String) {
            val intent = Intent(context, ImagePreviewActivity::class.java)
            intent.putExtra("image_url", videoPath)
            context.startActivity(intent)
        }
    }

    /**
     * Set only in initData, so reading it before onCreate has run throws.
     */
    lateinit var imageUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_preview)
        initView(savedInstanceState)
        initData()
        setupBackButton()
    }

    fun initView(savedInstanceState: Bundle?) {
        setFullScreen()
    }

    fun setupBackButton() {
        findViewById<ImageView>(R.id.video_preview_back)?.setOnClickListener { finish() }
    }

    fun initData() {
        // A missing extra becomes an empty string rather than null.
        imageUrl = intent.getStringExtra("image_url") ?: ""
        // If no image service is registered, nothing is loaded.
        Axis.getService(IImageService::class.java)?.let {
            it.universalLoadUrl(
                imageUrl,
                findViewById<XuanImageView>(R.id.preview_image),
                R.color.white,
                ImageLoadListener(),
                false, false,
                CacheOptions(false, DiskCacheStrategy.RESOURCE),
                false, -1
            )
        }
    }
}
