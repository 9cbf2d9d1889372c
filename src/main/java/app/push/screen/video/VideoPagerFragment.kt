/*
 * Renders one page of the video push pager: a clickable card with a cover image, title, subtitle
 * and button text from a single VideoPushMsg. newInstance stores the message under its own
 * argument key, initData fills the views from it, and initView sizes the card. Clicking the card
 * runs the message's action, reports the push click using the host activity's message, and
 * finishes the activity.
 */
package app.push.screen.video

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.melvirex.vfly.bean.VideoPushMsg
import com.midaza.push.R
import com.midaza.push.lockscreen.ScreenPushActivity
import com.midaza.push.lockscreen.notifyPushHandled
import com.midaza.push.lockscreen.reportPushClick
import app.fragment.ViewCacheFragment
import app.push.manager.PushDelegate
import app.push.report2.NotificationBuilder
import app.util.DensityUtil2
import app.glide.ImageLoader2
import app.push.report2.NotificationColors
import kotlinx.android.synthetic.main.fragment_screen_push_video_pager.*

class VideoPagerFragment : ViewCacheFragment(), View.OnClickListener {
    private var videoPushMsg: VideoPushMsg? = null

    companion object {
        fun newInstance(msg: VideoPushMsg?): VideoPagerFragment {
            val cardFragment = VideoPagerFragment()
            val bundle = Bundle()
            bundle.putSerializable("push_video_msg", msg)
            cardFragment.arguments = bundle
            return cardFragment
        }
    }

    override fun getRootLayoutId(): Int {
        return R.layout.fragment_screen_push_video_pager
    }

    override fun initData() {
        super.initData()
        // A null message leaves every view unfilled.
        videoPushMsg = arguments?.getSerializable("push_video_msg") as VideoPushMsg?
        videoPushMsg?.let { videoMsg ->
            ImageLoader2.from(this).load(
                coverIv,
                videoMsg.coverPic,
                NotificationColors.pickRandomColor()
            )
            titleTv.text = videoMsg.title
            subTitleTv.text = videoMsg.subTitle
            makeBtn.text = videoMsg.btnText
        }
    }

    override fun initListener() {
        super.initListener()
        cardView.setOnClickListener(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // 竖构的aspectRatio 4:5
        val marginPixel = DensityUtil2.dpToPx(45f)
        // The height comes from the narrowed cover width, while the card width is the full screen
        // width. For example, 1080px at 3x density gives 1080 - 2*135 = 810, so the card is 1080
        // by 1012px (810*1.25, truncated).
        val realCoverWidth = DensityUtil2.getScreenWidth() - marginPixel * 2
        val realCoverHeight = (realCoverWidth * 1.25f).toInt()
        val layoutParams = RelativeLayout.LayoutParams(DensityUtil2.getScreenWidth(), realCoverHeight)
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        cardView?.layoutParams = layoutParams
    }

    override fun onClick(v: View?) {
        if (v == cardView) {
            // This follows the same flow as the picture-text cover click. The action is tagged by
            // appendPushTag, and the click report uses the ScreenPushActivity's pushMsg. The
            // activity is finished even when the host is another kind of activity.
            videoPushMsg?.action?.let {
                PushDelegate.getActionConfig()?.onAction(NotificationBuilder.appendPushTag(it))
            }
            if (activity is ScreenPushActivity) {
                val pushMsg = (activity as ScreenPushActivity).pushMsg
                reportPushClick(pushMsg)
                notifyPushHandled(pushMsg)
            }
            activity?.finish()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
