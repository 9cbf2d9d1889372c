/*
 * Binds each VideoItem in a vertical video feed to a VideoHolder row. Binding sets the cover and
 * video container to a height derived from the item's aspect ratio, loads the cover image with
 * Glide, and fills in counts formatted as K or M. The holder's small visibility methods switch a
 * row between cover, buffering, playing, paused and retry states. Clicks go to the
 * OnItemActionListener that was set before the row was bound.
 */
package com.obdelia.luluchatchannel.playvideo

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obdelia.luluchatchannel.R
import com.obdelia.luluchatchannel.module.bean.VideoItem
import com.obdelia.luluchatchannel.widget.VideoBufferLoadingView
import f.s.channel.ChannelManager
import f.s.layout.ScreenUtils
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

class PlayVideoAdapter(private val activity: AppCompatActivity) :
    BaseQuickAdapter<VideoItem, BaseViewHolder>(R.layout.ch_play_video_item) {

    /**
     * Read once when the adapter is built, so every later cover height is scaled from this width.
     */
    private val screenWidth = ScreenUtils.getDisplayWidth(activity)
    private var listener: OnItemActionListener? = null

    /**
     * The view type comes from the item itself; if getItem returns null, the library's default
     * type is used.
     */
    override fun getDefItemViewType(position: Int): Int {
        return getItem(position)?.viewType ?: super.getDefItemViewType(position)
    }

    /**
     * Only type 0 gets a VideoHolder. Other types get a plain BaseViewHolder, and convert leaves
     * those rows unbound because it checks for VideoHolder.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        return when (viewType) {
            0 -> {
                val itemView = getItemView(R.layout.ch_play_video_item, parent)
                VideoHolder(itemView)
            }
            else -> super.onCreateDefViewHolder(parent, viewType)
        }
    }

    override fun convert(helper: BaseViewHolder, item: VideoItem?) {
        if (helper is VideoHolder) {
            helper.convert(item, listener)
            // Height = screenWidth × height / width. With a 1080 px screen and a 720×1280 item,
            // that gives 1080 × 1280 / 720 = 1920. If either dimension is missing or not positive,
            // it falls back to 1080 × 16 / 9 = 1920.
            val coverHeight: Int =
                if ((item?.height ?: 0) > 0 && (item?.width ?: 0) > 0) {
                    (screenWidth * ((item?.height ?: 0) * 1f / (item?.width ?: 1))).toInt()
                } else {
                    // 默认16:9
                    (screenWidth * (16f / 9f)).toInt()
                }

            // The cover and the video container get the same height so they overlap exactly. If a
            // view has no layoutParams yet, its height is left unchanged.
            helper.ivCover.layoutParams?.height = coverHeight
            helper.ivCover.requestLayout()
            helper.textureLay.layoutParams?.height = coverHeight
            helper.textureLay.requestLayout()

            // A black placeholder shows while loading. DATA caches the fetched source, RGB_565
            // uses two bytes per pixel, SIZE_ORIGINAL skips downsampling, and dontTransform leaves
            // fitting to the ImageView's own scale type.
            val options = RequestOptions()
            options.placeholder(android.R.color.black)
            options.diskCacheStrategy(DiskCacheStrategy.DATA)
            options.format(DecodeFormat.PREFER_RGB_565)
            options.override(Target.SIZE_ORIGINAL)
            options.dontTransform()
            Glide.with(activity)
                .load(item?.coverUrl)
                .apply(options)
                .into(helper.ivCover)
        }
    }

    /**
     * The listener is captured when a row is bound, so rows bound earlier keep the listener they
     * had.
     */
    fun setListener(onItemActionListener: OnItemActionListener?) {
        listener = onItemActionListener
    }

    /**
     * Does nothing if the given view has no loading_buffer_view.
     */
    fun showBufferLoading(itemView: View) {
        val loadingView = itemView.findViewById<VideoBufferLoadingView>(R.id.loading_buffer_view)
        loadingView?.startAnim()
    }

    interface OnItemActionListener {
        fun onCoverClick(view: View)
        fun onItemClick(itemView: View, item: VideoItem?)
    }

    class VideoHolder(view: View) :
        BaseViewHolder(view) {
        /**
         * The whole row view; it is passed to onItemClick whichever icon was tapped.
         */
        var roorView: View = view
        var item: VideoItem? = null
        var ivCover: ImageView = itemView.findViewById(R.id.iv_cover)
        var ivPaused: ImageView = itemView.findViewById(R.id.iv_play_pause)
        var textureLay: FrameLayout = itemView.findViewById(R.id.videoTextureView)
        var retryLay: View = itemView.findViewById(R.id.retryLay)
        var bufferView: VideoBufferLoadingView = itemView.findViewById(R.id.loading_buffer_view)
        /**
         * Stays true until playFirstFrameShow sets it false. After that, rebinding this holder no
         * longer forces the cover back on; only resetItem or showCoverVisible will show it again.
         */
        var shouldShowCover = true
        private var pauseAnimatorSet: AnimatorSet? = null

        var ivDownLoad: ImageView = itemView.findViewById(R.id.download_iv)
        var tvDownLoad: TextView = itemView.findViewById(R.id.download_tv)

        var ivLike: ImageView = itemView.findViewById(R.id.like_iv)
        var tvLike: TextView = itemView.findViewById(R.id.like_tv)

        var ivComment: ImageView = itemView.findViewById(R.id.comment_iv)
        var tvComment: TextView = itemView.findViewById(R.id.comment_tv)

        var ivShare: ImageView = itemView.findViewById(R.id.share_iv)
        var tvShare: TextView = itemView.findViewById(R.id.share_tv)
        var callBtn: View = itemView.findViewById(R.id.call_btn)

        /**
         * Brings the row back to its idle look. It shows the cover directly and leaves
         * shouldShowCover as it is.
         */
        fun resetItem() {
            showCoverVisible(true)
            showRetryVisible(false)
            hideLoading()
            showPauseVisible(false)
        }

        fun convert(item: VideoItem?, listener: OnItemActionListener?) {
            this.item = item

            tvComment.text = formatCount(item?.cmtNum ?: 0)
            tvDownLoad.text = formatCount(item?.downNum ?: 0)
            tvLike.text = formatCount(item?.favorNum ?: 0)
            tvShare.text = formatCount(item?.shareNum ?: 0)

            // Both the video container and the cover forward taps to onCoverClick. Each bind
            // installs fresh click listeners, replacing the previous item's.
            if (shouldShowCover) showCoverVisible(true)
            val coverList = arrayOf(
                textureLay, ivCover
            )
            coverList.forEach { it.setOnClickListener(CoverClickListener(listener)) }

            val iconArray = arrayOf(
                ivDownLoad, tvDownLoad,
                ivLike, tvLike,
                ivComment, this.tvComment,
                ivShare, tvShare,
                callBtn
            )

            // All nine action views share one handler. It passes the row and item to onItemClick,
            // then reports an event if a statistic reporter exists. key1 is the item id, or 0 if
            // there is none; key2 is "2" for the call button and "1" for everything else.
            iconArray.forEach {
                it.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        listener?.onItemClick(roorView, item)
                        ChannelManager.statistic?.also { statistic ->
                            statistic.report("50001", "0001", hashMapOf<String, String>().apply {
                                put("key1", (item?.id ?: 0L).toString())
                                put("key2", if(view == callBtn)"2" else "1")
                            })
                        }
                    }
                })
            }
        }

        fun showLoading() {
            bufferView.startAnim()
        }

        fun hideLoading() {
            bufferView.endAnim()
        }

        /**
         * Paused state is not stored anywhere; it is read from whether the pause icon is visible.
         */
        fun isStopping(): Boolean {
            return ivPaused.visibility == View.VISIBLE
        }

        /**
         * The pop animation is built once on first show and then reused. It scales from 1.5× to 1×
         * over 150 ms with deceleration, and is not restarted while already running. Hiding the
         * icon uses GONE and does not cancel the animation.
         */
        fun showPauseVisible(visible: Boolean) {
            ivPaused.visibility = if (visible) View.VISIBLE else View.GONE
            if (visible) {
                if (pauseAnimatorSet == null) {
                    val scaleX = ObjectAnimator.ofFloat(ivPaused, "scaleX", 1.5f, 1f)
                    val scaleY = ObjectAnimator.ofFloat(ivPaused, "scaleY", 1.5f, 1f)
                    pauseAnimatorSet = AnimatorSet()
                    pauseAnimatorSet?.duration = 150
                    pauseAnimatorSet?.interpolator = DecelerateInterpolator()
                    pauseAnimatorSet?.play(scaleX)?.with(scaleY)
                }

                if (pauseAnimatorSet?.isRunning() != true) {
                    pauseAnimatorSet?.start()
                }
            }
        }

        /**
         * INVISIBLE keeps the cover's layout space, so the row height does not change when the
         * cover is hidden.
         */
        fun showCoverVisible(visible: Boolean) {
            ivCover.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }

        fun playError() {
            showRetryVisible(true)
            hideLoading()
        }

        fun showRetryVisible(visible: Boolean) {
            retryLay.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }

        fun playVideo() {
            showPauseVisible(false)
            showRetryVisible(false)
        }

        /**
         * Like isStopping, this reads state from view visibility, here the retry layer.
         */
        fun isNeedRetry(): Boolean {
            return retryLay.visibility == View.VISIBLE
        }

        /**
         * Once a frame is on screen, the cover, retry and pause overlays and the buffer animation
         * are all cleared. The flag is also cleared so later binds leave the cover hidden.
         */
        fun playFirstFrameShow() {
            showCoverVisible(false)
            showRetryVisible(false)
            showPauseVisible(false)
            shouldShowCover = false
            hideLoading()
        }

        class CoverClickListener(val listener: OnItemActionListener?) : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onCoverClick(v!!)
            }
        }

    } // holder end

    companion object CountFormatter {
        /**
         * 999 → "999", 1500 → "1.5K", 999999 → "999.9K". For 1000000, kCount is 1000 and fails the
         * < 1000 check, so it becomes "1.0M". Zero and negative counts stay as plain digits.
         */
        fun formatCount(count: Int): String {
            var result = "" + count.toString()
            val thousandUnit = 1000.0
            val millionUnit = 1000000.0
            val dCount = count * 1.0
            val kCount = dCount / thousandUnit
            val mCount = dCount / millionUnit
            if (kCount >= 1 && kCount < thousandUnit) {
                result = formatOneDecimal(kCount) + "K"
                return result
            }
            if (mCount >= 1) {
                result = formatOneDecimal(mCount) + "M"
                return result
            }
            return result
        }

        /**
         * FLOOR truncates rather than rounds, so 1.99 gives "1.9". The separator is forced to '.'
         * whatever the device locale. A new formatter is created on every call.
         */
        fun formatOneDecimal(value: Double): String {
            val df = DecimalFormat("0.0")
            df.roundingMode = RoundingMode.FLOOR
            val decimalFormatSymbols = DecimalFormatSymbols()
            decimalFormatSymbols.decimalSeparator = '.'
            df.decimalFormatSymbols = decimalFormatSymbols
            return df.format(value)
        }
    }

}
