/*
 * Drives the animated share button on preview pages. One SVGA animation is decoded from assets,
 * cached, and reused for each bound view. bindShareView runs for each moment shown: it resets the
 * button when the moment differs from the one stored in the activity-scoped VideoShareViewModel,
 * then stores the new view and moment. Clicking records the moment id in a set, and
 * startShareAnimation checks that set so a shared moment's button stays still. stopShareAnimation
 * acts on the view from the most recent bind.
 */
package app.moment.preview

import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import app.video.preview.SharePreviewGuide
import app.net.VideoShareViewModel
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.video.R
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import app.log.Logger
import app.util.DensityUtil2

class ShareAnimationHelper(activity: FragmentActivity) {
    private var shareImageView: SVGAImageView? = null

    private val animationAssetName = "video_whatsapp_share.svga"

    /**
     * Ids of moments whose share button was clicked; the set lives as long as this helper.
     */
    private val mSharedMomentIdSet = HashSet<Long>()

    /**
     * Obtained per activity, so the moment stored here is the one from the most recent bind in
     * that activity.
     */
    private val mVideoShareViewModel = ViewModelProviders.of(activity)[VideoShareViewModel::class.java]

    private val mSvgaParser = SVGAParser(activity)

    /**
     * Decoded on the first bind; later binds reuse it and skip parsing.
     */
    private var cachedDrawable: com.opensource.svgaplayer.SVGADrawable? = null
    private var clickListener: View.OnClickListener? = null

    fun setClickListener(listener: View.OnClickListener) {
        clickListener = listener

    }
    fun bindShareView(shareView: SVGAImageView?, moment: MomentWrap?, enterFrom: String) {


        // When moving to a different moment, this stops the new view, clears the previous view's
        // animation, sets that view's width to 44dp, and shows the static icon until the animation
        // is in place.
        if (moment?.lMomId != mVideoShareViewModel.moment?.lMomId){
            shareView?.stopAnimation()
            shareImageView?.clearAnimation()
            val shareLl = shareImageView?.layoutParams
            shareLl?.width = DensityUtil2.dp2px(44F)
            shareImageView?.layoutParams = shareLl
            shareView?.setImageResource(R.drawable.video_flow_abtest_whatsapp)
        }
        shareImageView = shareView
        mVideoShareViewModel.moment = moment

        shareView?.let { shareIv ->
            shareIv.loops = -1

            // Saved before the async decode and set back once the drawable is in place.
            val layoutParams = shareIv.layoutParams
            cachedDrawable?.let {
                shareIv.setImageDrawable(it)
                startShareAnimation(shareIv, moment)
            }?: run {
                loadSvgaAnimation(
                    shareIv,
                    animationAssetName,
                    object : SharePreviewGuide.DrawableConsumer {
                        override fun accept(drawable: com.opensource.svgaplayer.SVGADrawable) {
                            cachedDrawable = drawable
                            shareIv.setImageDrawable(drawable)
                            startShareAnimation(shareIv, moment)
                            shareIv.layoutParams = layoutParams
                        }
                    })
            }
        }

        shareView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // A click stops the animation and marks the moment as shared, so later binds for
                // it do not restart the loop; the click is then forwarded to clickListener.
                if (shareView.isAnimating) {
                    shareView.stopAnimation()
                }
                moment?.let {
                    Logger.debug("whs add mSharedMomentIdSet.hashCode:${mSharedMomentIdSet.hashCode()}")
                    mSharedMomentIdSet.add(it.lMomId)
                }
                clickListener?.onClick(shareView)
            }

        })

    }


    fun startShareAnimation(shareIv: SVGAImageView?, moment: MomentWrap?) {
        Logger.debug("whs startAnimation 11 shareIv.hashCode:${shareIv.hashCode()}")

        // A null or unshared moment animates; a moment whose button was already clicked has its
        // animation stopped.
        if (moment?.lMomId !in mSharedMomentIdSet) {
            Logger.debug("whs startAnimation 22 shareIv.hashCode:${shareIv.hashCode()}")
            shareIv?.startAnimation()
        } else {
            shareIv?.stopAnimation()
        }
    }


    fun loadSvgaAnimation(
        shareIv: SVGAImageView?,
        svgUrl: String,
        consumer: SharePreviewGuide.DrawableConsumer?,
    ) {
        // There is nothing to do without a view or an asset name, and in that case the consumer is
        // never called.
        if (shareIv == null || TextUtils.isEmpty(svgUrl)) {
            return
        }

        // Decoding is asynchronous; the drawable reaches the caller only through the consumer.
        mSvgaParser.decodeFromAssets(svgUrl, object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {

                val drawable = com.opensource.svgaplayer.SVGADrawable(videoItem)

                if (shareIv == null) {
                    return
                } else {
                    consumer?.accept(drawable)
                }
            }

            override fun onError() {
            }
        })

    }

    fun stopShareAnimation(){

        shareImageView?.stopAnimation()
    }

}
