/*
 * A video player view that uses its own layout. It sends clicks on the start button, the error
 * image and the texture container to viewAction, and it shows the start button again after a
 * pause.
 */
package com.dralavo.velrenix.bgcategory.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.dralavo.velrenix.R
import com.dralavo.vod.ui.StandardVodView

class SydeZoVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : StandardVodView(context, attrs, defStyleAttr) {

    override fun getLayoutId(): Int {
        return R.layout.tmp_bg_video_layout
    }

    /**
     * A tap on the texture area is reported the same way as a tap on the start button.
     */
    override fun onClick(v: View?) {
        when (v) {
            startView -> {
                viewAction?.onStartClick(startView)
            }
            errorImageView -> {
                viewAction?.onErrorClick(errorImageView)
            }
            textureParent -> {
                viewAction?.onStartClick(startView)
            }
        }
    }

    /**
     * The base pause handling runs first, and then the start button becomes visible again; this
     * step is skipped when startView is null.
     */
    override fun onVideoPause() {
        super.onVideoPause()
        startView?.let {
            it.visibility = View.VISIBLE
        }
    }
}
