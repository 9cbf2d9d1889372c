/*
 * changeState is the only way state reaches the view. It reloads the cover only when the URL
 * differs from the last one seen, then sets the spinner and the state icon from the preparation
 * and play states. The three children stack in the frame: the cover fills it and the two overlays
 * sit centred on top.
 */
package com.bi.musicstore.music.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.bi.musicstore.R
import com.bi.musicstore.music.MusicStoreAPI
import com.bumptech.glide.Glide

/**
 * A song's cover with its state drawn over it: a spinner while the song is being prepared
 * (downloaded), a pause mark while it plays and a play mark otherwise.
 */
class MusicCoverLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val coverIv = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val stateIv = ImageView(context)
    private val loadingPb = ProgressBar(context).apply { isIndeterminate = true }
    /**
     * Lets repeated state updates, such as play/pause toggles, skip the image load; it starts
     * null, so a first call with a null URL keeps the default cover set in init.
     */
    private var lastUrl: String? = null

    init {
        addView(coverIv, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(stateIv, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(loadingPb, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        coverIv.setImageResource(R.drawable.music_store_cover_default)
        loadingPb.visibility = View.GONE
    }

    fun changeState(imgUrl: String?, prepareState: MusicStoreAPI.PreparedState?, playState: MusicStoreAPI.PlayState?) {
        // Strings are compared by value, so a change from null to an empty string counts as new
        // but still ends on the default cover.
        if (imgUrl != lastUrl) {
            lastUrl = imgUrl
            if (imgUrl.isNullOrEmpty()) {
                coverIv.setImageResource(R.drawable.music_store_cover_default)
            } else {
                Glide.with(this).load(imgUrl).placeholder(R.drawable.music_store_cover_default).into(coverIv)
            }
        }
        // Only PREPARING shows the spinner; a null or any other prepare state hides it.
        val preparing = prepareState == MusicStoreAPI.PreparedState.PREPARING
        loadingPb.visibility = if (preparing) View.VISIBLE else View.GONE
        // The spinner and the state icon are never visible together in the centre.
        stateIv.visibility = if (preparing) View.GONE else View.VISIBLE
        // Any play state other than PLAY, including null, shows the play icon.
        stateIv.setImageResource(
            if (playState == MusicStoreAPI.PlayState.PLAY) R.drawable.music_store_ic_pause else R.drawable.music_store_ic_play
        )
    }
}
