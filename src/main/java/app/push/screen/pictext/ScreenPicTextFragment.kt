/*
 * Shows a lock-screen push as one card with a cover image, title and subtitle, taken from the
 * picTextPushMsg of a ScreenPushMsg that newInstance stores in the arguments and initData reads
 * back. initView sizes the root card to the screen width minus side margins, and initListener
 * wires the cover and close buttons. Either click finishes the host activity: the cover first runs
 * the push action and reports a click, and the close button reports a close.
 */
package app.push.screen.pictext

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.melvirex.vfly.bean.ScreenPushMsg
import com.midaza.push.R
import com.midaza.push.lockscreen.ScreenPushActivity
import com.midaza.push.lockscreen.notifyPushHandled
import com.midaza.push.lockscreen.reportPushClick
import com.midaza.push.lockscreen.reportPushClose
import app.fragment.ViewCacheFragment
import app.push.manager.PushDelegate
import app.push.report2.NotificationBuilder
import app.push.report2.NotificationColors
import app.util.DensityUtil2
import app.glide.ImageLoader2
import app.log.Logger
import kotlinx.android.synthetic.main.fragment_screen_push_pictext.*

class ScreenPicTextFragment : ViewCacheFragment() , View.OnClickListener{
    private var screenPushMsg:ScreenPushMsg? = null
    companion object{
        fun newInstance( pushMsg:ScreenPushMsg):ScreenPicTextFragment{
            val screenFragment = ScreenPicTextFragment()
            val bundle = Bundle()
            bundle.putSerializable("push_msg", pushMsg)
            screenFragment.arguments = bundle
            return screenFragment
        }
    }

    override fun getRootLayoutId(): Int {
        return R.layout.fragment_screen_push_pictext
    }

    override fun initData() {
        super.initData()
        // The key must match the one written in newInstance. A missing argument leaves
        // screenPushMsg null, and then none of the views are filled in.
        screenPushMsg = arguments?.getSerializable("push_msg") as ScreenPushMsg?
        screenPushMsg?.let {
            it.picTextPushMsg?.let{picTextPushMsg->
                ImageLoader2.from(this).load(
                    coverIv,
                    picTextPushMsg.coverPic,
                    NotificationColors.pickRandomColor()
                )
                titleTv.text = picTextPushMsg.title
                subTitleTv.text = picTextPushMsg.subTitle
            }
        }
    }

    override fun initListener() {
        super.initListener()
        coverIv.setOnClickListener(this)
        closeIv.setOnClickListener(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val marginPixel = DensityUtil2.dpToPx(15f)
        val width = DensityUtil2.getScreenWidth()
        // The width is the screen width minus 15dp on each side. For example, a 1080px screen at
        // 3x density gives 1080 - 2*45 = 990px, with the same 45px set as the left and right
        // margins. Nothing is set if mRootView is null.
        mRootView?.layoutParams = FrameLayout.LayoutParams(width - marginPixel *2, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            leftMargin = DensityUtil2.dpToPx(15f)
            rightMargin = DensityUtil2.dpToPx(15f)
        }
    }
    override fun onClick(v: View?) {
        // The action is skipped when the message has no action or no action config is registered.
        // The click report uses the host activity's pushMsg rather than this fragment's message,
        // and it is skipped unless the host is a ScreenPushActivity.
        if (v == coverIv){
            screenPushMsg?.picTextPushMsg?.action?.let {
                PushDelegate.getActionConfig()?.onAction(NotificationBuilder.appendPushTag(it))
            }
            if (activity is ScreenPushActivity){
                val pushMsg = (activity as ScreenPushActivity).pushMsg
                reportPushClick(pushMsg)
                notifyPushHandled(pushMsg)
            }
            activity?.finish()
        }else if (v == closeIv){
            Logger.info("ScreenPicTextFragment", "kvt ScreenPushActivity closeIv " + screenPushMsg?.pushId)
            // Unlike the cover click, the close report is passed this fragment's own message,
            // which may be null.
            reportPushClose(screenPushMsg)
            activity?.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
