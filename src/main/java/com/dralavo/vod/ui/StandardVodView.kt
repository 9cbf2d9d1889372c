package com.dralavo.vod.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import app.video.UrlChecker
import app.video.cache.PlayerListener
import com.ai.fly.base.R
import com.ai.fly.video.widget.LikeGestureMonitorLayout

/**
 * The standard video view: a texture parent the shared player puts its surface into, a cover layer,
 * a start button, an error image and a loading spinner, kept in step with the player's events
 * (it is the player's PlayerListener while bound). Clicks go to the [ViewAction], normally the
 * player itself. Subclasses may supply their own layout with the same ids through [getLayoutId].
 */
open class StandardVodView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), PlayerListener, View.OnClickListener {

    /** What the view's buttons ask of the player. */
    interface ViewAction {
        fun onStartClick(view: View?)
        fun onErrorClick(view: View?)
        fun onTextureClick(view: View?)
    }

    var viewAction: ViewAction? = null
    val textureParent: RelativeLayout
    val coverLayout: RelativeLayout?
    val startView: View?
    val errorImageView: ImageView?
    val pbLoadingView: ProgressBar?
    private var likeClickListener: LikeGestureMonitorLayout.LikeClickListener? = null
    private var lastTextureClick = 0L
    private var urlChecker: UrlChecker? = null

    init {
        LayoutInflater.from(context).inflate(getLayoutId(), this, true)
        textureParent = findViewById(R.id.vod_texture_parent)
        coverLayout = findViewById(R.id.vod_cover_layout)
        startView = findViewById(R.id.vod_start_iv)
        errorImageView = findViewById(R.id.vod_error_iv)
        pbLoadingView = findViewById(R.id.vod_loading_pb)
        startView?.setOnClickListener(this)
        errorImageView?.setOnClickListener(this)
        textureParent.setOnClickListener(this)
    }

    open fun getLayoutId(): Int = R.layout.vod_standard_view

    /** Shows view (a cover image) over the texture until playback starts; replaces any earlier one. */
    fun addCoverView(view: View) {
        val layout = coverLayout ?: return
        layout.removeAllViews()
        (view.parent as? ViewGroup)?.removeView(view)
        layout.addView(view)
        layout.visibility = View.VISIBLE
    }

    /** Listener for taps on the video area besides the player's own handling: a double tap likes. */
    fun setLickClickListener(listener: LikeGestureMonitorLayout.LikeClickListener?) {
        likeClickListener = listener
    }

    /** The player switched back to the url this view already shows: keep the current frame. */
    open fun onChangeToSameUrl() {
        coverLayout?.visibility = View.GONE
        errorImageView?.visibility = View.GONE
    }

    /**
     * Asked after a playback error whether to retry url automatically; by default a first failure
     * is retried once.
     */
    open fun onErrorAutoRetry(url: String, playCount: Int, errCode: Int): Boolean =
        urlChecker?.isValidUrl(url, playCount, errCode) ?: (playCount <= 1)

    /** Decides on retries after playback errors (see [onErrorAutoRetry]). */
    open fun setVideoPlayerViewCallBack(checker: UrlChecker?) {
        urlChecker = checker
    }

    override fun onClick(v: View?) {
        when (v) {
            startView -> viewAction?.onStartClick(startView)
            errorImageView -> viewAction?.onErrorClick(errorImageView)
            textureParent -> {
                viewAction?.onTextureClick(textureParent)
                // Two taps within 300 ms count as a double tap.
                val now = android.os.SystemClock.uptimeMillis()
                if (now - lastTextureClick < 300) {
                    likeClickListener?.onDoubleClick()
                    lastTextureClick = 0
                } else {
                    likeClickListener?.onSingleClick()
                    lastTextureClick = now
                }
            }
        }
    }

    override fun onBufferStart() {
        pbLoadingView?.visibility = View.VISIBLE
    }

    override fun onProgressUpdate(currentTime: Int, totalTime: Int) {}

    override fun onCacheProgressUpdate(percent: Int, speed: Int) {}

    override fun onDuration(duration: Long) {}

    override fun onBufferEnd() {
        pbLoadingView?.visibility = View.GONE
    }

    override fun onPlayerPlayCompletion(duration: Long, allPlayedTimes: Long) {}

    override fun onRepeatlyPlayVideo(duration: Long, maxUsedTime: Long, usedPlayTimes: Long) {}

    override fun onVideoWidthHeight(width: Long, height: Long) {}

    override fun onVideoLoadStart() {
        errorImageView?.visibility = View.GONE
        pbLoadingView?.visibility = View.VISIBLE
    }

    override fun onFirstFrameShow(decodeFrameTimeUs: Long, renderFrameTimeUs: Long) {
        coverLayout?.visibility = View.GONE
        pbLoadingView?.visibility = View.GONE
    }

    override fun onVideoLoadFinished() {
        pbLoadingView?.visibility = View.GONE
    }

    override fun onError(errorCode: String?, decoder: Int, extra: Int) {
        pbLoadingView?.visibility = View.GONE
        errorImageView?.visibility = View.VISIBLE
    }

    override fun onErrorRetry(message: String?) {
        errorImageView?.visibility = View.GONE
    }

    override fun onVideoPlayStart() {
        startView?.visibility = View.GONE
        errorImageView?.visibility = View.GONE
    }

    override fun onVideoPause() {}

    override fun onVideoResume() {
        startView?.visibility = View.GONE
    }

    override fun onVideoStop() {
        pbLoadingView?.visibility = View.GONE
    }

    override fun handleBuffering(bufferedDuration: Long, msgTips: String?) {}

    override fun onMetaInfoShow(uuid: String?) {}
}
