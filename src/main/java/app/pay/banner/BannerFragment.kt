/*
 * Shows a pager of Video pages that all share one VideoPlayer, or a static header image when there
 * are no videos. newInstance stores the list in arguments, and initView finds the pager.
 * initListener builds the page callback, and initData creates the player, sets up the pager and
 * registers that callback. When a page is selected, the callback attaches the player's view to
 * that page's textureParent and plays the page's url from 0. playPosition and the device volume
 * are kept in fields: the first is used to seek back after buffering, and the second is restored
 * when the fragment is destroyed.
 */
package app.pay.banner

import android.content.Context
import android.graphics.Color
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.base.ui2.BaseFragment2
import app.video.cache.CompositePlayerListener
import app.video.cache.PlayerListenerAdapter
import app.video.cache.api.PlayerConfig
import app.video.cache.player.VideoPlayer
import app.log.Logger
import app.util.DensityUtil2
import com.ai.fly.pay.R
import com.ai.fly.pay.inapp.banner.BannerVideoView
import com.ai.fly.pay.inapp.banner.Video
import com.yy.transvod.player.PlayerOptions
import com.zhpan.bannerview.BannerViewPager

class BannerFragment : BaseFragment2() {

    private var bannerView: BannerViewPager<Video>? = null

    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    private var player: VideoPlayer? = null

    private var videos: List<Video>? = null

    private var currentView: View? = null

    /**
     * Last position passed to seekTo. onBufferEnd seeks back to it, so after seekTo(3000) each
     * buffer end jumps to 3000. Until then it is 0.
     */
    private var playPosition: Int = 0

    /**
     * -1 means the stream volume was never read. onDestroy restores the volume only when this is 0
     * or more.
     */
    private var volume: Int = -1

    companion object {
        fun newInstance(videos: ArrayList<Video>?): BannerFragment {
            val fragment = BannerFragment()
            // A null or empty list leaves arguments unset, so initData finds no list and shows the
            // placeholder.
            if (videos != null && videos.isNotEmpty()) {
                val bundle = Bundle().apply { putParcelableArrayList("video_list", videos) }
                fragment.arguments = bundle
            }
            return fragment
        }
    }

    private fun createPlayerOptions(): PlayerOptions = PlayerConfig().toPlayerOptions()

    override fun getRootLayoutId(): Int = R.layout.pay_inapp_sub_banner

    override fun initData() {
        super.initData()
        // The key must match the one used in newInstance.
        val list = arguments?.get("video_list")
        if (list != null) {
            videos = list as ArrayList<Video>
        }
        if (videos == null || videos.isNullOrEmpty()) {
            setPlaceholderVisibility(View.VISIBLE, View.GONE)
            // show cover
            requireView().findViewById<ImageView>(R.id.defaultIv).setImageResource(R.drawable.pay_img_header)
        } else {
            // The player is created and prepared only once and then reused; later calls only seek
            // it back to 0.
            if (player == null) {
                player = VideoPlayer(activity, createPlayerOptions())
                player?.prepare()
            }
            player?.seekTo(0)
            setPlaceholderVisibility(View.GONE, View.VISIBLE)

            videos?.let { video ->
                bannerView?.apply {
                    setCanLoop(false)
                    setAutoPlay(false)
                    // Inactive and active indicator colours; looping and autoplay are off, so
                    // pages change only by swiping.
                    setIndicatorSliderColor(Color.parseColor("#6FFFFFFF"), Color.parseColor("#FF5416"))
                    setIndicatorSlideMode(2)
                    setIndicatorMargin(0, 0, 0, DensityUtil2.dp2px(4f))
                    setIndicatorGravity(0)
                    setAdapter(BannerAdapter(activity))
                    // pageChangeCallback is created in initListener, so that must have run before
                    // this point or selecting a page will not attach the player.
                    registerOnPageChangeCallback(pageChangeCallback)
                    create()
                    setOffScreenPageLimit(3)
                }
                // Handing over the list binds the pages through BannerAdapter and adds their cover
                // views.
                bannerView?.refreshData(video)
            }
        }
    }

    override fun initListener() {
        // Builds the callback only once, so repeated calls keep the instance already registered
        // with the pager.
        if (pageChangeCallback == null) {
            pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Any failure while finding the page view counts as no view, and the selection
                    // is ignored.
                    val itemView = try {
                        findCurrentPageView(position)
                    } catch (e: Exception) {
                        null
                    }
                    // 添加播放器进行显示
                    if (itemView != null && itemView is BannerVideoView) {
                        val layoutParams = RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT
                        )
                        player?.attachView(
                            itemView.textureParent,
                            layoutParams
                        )
                        currentView = itemView

                        // Page view events and this fragment's buffer-end seek are joined into one
                        // listener; the other overrides only call through to the base.
                        player?.setPlayerListener(CompositePlayerListener(itemView, object : PlayerListenerAdapter() {
                            override fun onBufferEnd() {
                                super.onBufferEnd()
                                player?.seekTo(playPosition.toLong())
                            }

                            override fun onFirstFrameShow(loadTime: Long, extra: Long) {
                                super.onFirstFrameShow(loadTime, extra)
                            }

                            override fun onRepeatlyPlayVideo(
                                cause: Long,
                                repeatTimes: Long,
                                cacheLoadPercent: Long
                            ) {
                                super.onRepeatlyPlayVideo(cause, repeatTimes, cacheLoadPercent)
                            }
                        }))

                        // Hands the shared player to the page so it can drive playback.
                        itemView.viewAction = player

                        videos?.let { list ->
                            val url = list[position]?.url
                            if (url != null) {
                                // Tells the page when it is replaying the url already loaded in
                                // the player, before play restarts it at 0.
                                if (url == player?.currentUrl()) {
                                    itemView.onChangeToSameUrl()
                                }
                                Logger.log("bannerFragment play position $position : $url")
                                player?.play(url, 0)
                            }

                        }
                    }

                }
            }
        }
    }

    /**
     * When run, scrolls the banner back to its first page with animation.
     */
    private class ResetPagerRunnable(private val fragment: BannerFragment) : Runnable {
        override fun run() {
            // reset page position to zero
            fragment.bannerView?.setCurrentItem(0, true)
        }

    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        bannerView = findViewById(R.id.bannerView) as BannerViewPager<Video>?
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // keep current device volume
        readCurrentVolume()

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // reset the volume before banner show
        if (volume >= 0) {
            // The saved stream volume is multiplied by 1000 before it goes to the player; for
            // example, a volume of 7 is passed as 7000. The player is released afterwards, so this
            // must come first.
            player?.setVolume(volume * 1000)
        }
        player?.release()
    }

    override fun onPause() {
        super.onPause()
        // Playback follows the fragment lifecycle, pausing here and resuming in onResume.
        player?.pause()
    }

    override fun onResume() {
        super.onResume()
        player?.resume()
    }

    // remember current volume before player created
    private fun readCurrentVolume() {
        val audioManager: AudioManager = requireActivity().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
    }

    /**
     * Toggles between the default image and the pager; callers always pass one VISIBLE and one
     * GONE.
     */
    private fun setPlaceholderVisibility(placeholderVisibility: Int, bannerVisibility: Int) {
        requireView().findViewById<ImageView>(R.id.defaultIv).visibility = placeholderVisibility
        bannerView?.visibility = bannerVisibility
    }

    /**
     * Returns a child of the pager's inner RecyclerView. If child i is bound to the given adapter
     * position, the result is child i. Otherwise position is used as the child index.
     */
    private fun findCurrentPageView(position: Int): View? {
        // Expects the pager's first child to be a ViewPager2 whose first child is its
        // RecyclerView; any other layout returns null.
        val viewPager = bannerView?.getChildAt(0)
        if (viewPager is ViewPager2 && viewPager.childCount > 0) {
            val rec = viewPager[0]
            if (rec is RecyclerView) {
                val childCount: Int = rec.childCount
                // Example: for position 2 with children bound to 1, 2 and 3, the loop returns
                // child 1. If no child is bound to 2, it returns child 2, or null when there are
                // fewer children.
                var offset = position
                for (i in 0 until childCount) {
                    val child = rec.getChildAt(i)
                    if (rec.getChildAdapterPosition(child) == position) {
                        // find the view bound to the selected page
                        offset = i
                        break
                    }
                }
                return rec.getChildAt(offset)
            }
        }
        return null
    }

    fun setVolume(volume: Int) {
        // Passes the value straight to the player, without the scaling that onDestroy applies.
        player?.setVolume(volume)
    }

    fun seekTo(position: Int) {
        // The position is also saved, so later buffer ends return here.
        player?.seekTo(position.toLong())
        playPosition = position
    }
}
