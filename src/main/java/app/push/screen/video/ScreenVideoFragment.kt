/*
 * Shows a lock-screen push that holds several videos as swipeable pages inside a ViewPager, with
 * one VideoPagerFragment per entry of the message's videoPushMsgList. initData reads the
 * ScreenPushMsg from the arguments and attaches a VideoPagerAdapter on the child fragment manager.
 * initView gives the pager a 4:5 height and a page transformer. The close button reports a close
 * and finishes the host activity.
 */
package app.push.screen.video

import android.os.Bundle
import android.view.View
import com.melvirex.vfly.bean.ScreenPushMsg
import com.midaza.push.R
import com.midaza.push.lockscreen.reportPushClose
import app.push.screen.DepthPageTransformer
import app.util.DensityUtil2
import app.fragment.ViewCacheFragment
import app.log.Logger
import kotlinx.android.synthetic.main.fragment_screen_push_video.*

class ScreenVideoFragment : ViewCacheFragment(), View.OnClickListener {
    private var screenPushMsg: ScreenPushMsg? = null
    companion object {
        fun newInstance(pushMsg: ScreenPushMsg): ScreenVideoFragment {
            val screenFragment = ScreenVideoFragment()
            val bundle = Bundle()
            bundle.putSerializable("push_msg", pushMsg)
            screenFragment.arguments = bundle
            return screenFragment
        }
    }


    override fun getRootLayoutId(): Int {
        return R.layout.fragment_screen_push_video
    }

    override fun initData() {
        super.initData()
        screenPushMsg = arguments?.getSerializable("push_msg") as ScreenPushMsg?
        val videoPushMsgList = screenPushMsg?.videoPushMsgList
        // Without a video list there is nothing to page, so the host activity is finished and no
        // adapter is set. A non-null but empty list passes this check and gives an adapter with
        // zero pages.
        if (videoPushMsgList == null) {
            activity?.finish()
            return
        }
        val fragmentManager = childFragmentManager
        fragmentManager?.let {
            // screenPushMsg cannot be null here, because the list was read through it. Setting the
            // offscreen limit to the list size keeps every page's fragment alive while swiping.
            contentVp.adapter = VideoPagerAdapter(fragmentManager, screenPushMsg!!)
            contentVp.offscreenPageLimit = videoPushMsgList.size
            if (videoPushMsgList.size > 1) {
                // 多视频 设置滑动到第二个
                contentVp.setCurrentItem(1, false)
            }
        }
    }

    override fun initListener() {
        super.initListener()
        closeIv.setOnClickListener(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val lp = contentVp.layoutParams
        val w = DensityUtil2.getScreenWidth()
        // The height is 1.25 times the screen width, so a 1080px-wide screen gives a 1350px-tall
        // pager.
        val h = (w * 1.25f).toInt()
        if (lp != null) {
            lp.height = h
            contentVp.layoutParams = lp
        }
        contentVp.setPageTransformer(true, DepthPageTransformer())
    }

    override fun onClick(v: View?) {
        if (v == closeIv) {
            Logger.info("ScreenVideoFragment", "kvt ScreenPushActivity closeIv " + screenPushMsg?.pushId)
            reportPushClose(screenPushMsg)
            activity?.finish()
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
