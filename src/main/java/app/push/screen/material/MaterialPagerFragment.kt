/*
 * Shows one material card of a lock-screen push. The message passed to newInstance is read back in
 * initData to fill the cover image, titles and button text. initView sizes the card from the
 * screen width. A tap on the cover opens the message's action, reports the click and handled state
 * for the hosting ScreenPushActivity's push, then closes the activity.
 */
package app.push.screen.material

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import app.push.manager.PushDelegate
import app.push.report2.NotificationBuilder
import app.push.report2.NotificationColors
import app.fragment.ViewCacheFragment
import com.melvirex.vfly.bean.MaterialPushMsg
import com.midaza.push.R
import com.midaza.push.lockscreen.ScreenPushActivity
import com.midaza.push.lockscreen.notifyPushHandled
import com.midaza.push.lockscreen.reportPushClick
import app.util.DensityUtil2
import app.glide.ImageLoader2
import kotlinx.android.synthetic.main.fragment_screen_push_material_pager.*

/**
 * 每一页的内容视图
 */
class MaterialPagerFragment : ViewCacheFragment(), View.OnClickListener  {

    private var materialMsg: MaterialPushMsg? = null

    companion object {
        /**
         * The message goes in as a Serializable argument under the key that initData reads; a null
         * message leaves the page unfilled.
         */
        fun newInstance(msg: MaterialPushMsg?): MaterialPagerFragment {
            val fragment = MaterialPagerFragment()
            val bundle = Bundle()
            bundle.putSerializable("push_material_msg", msg)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getRootLayoutId(): Int = R.layout.fragment_screen_push_material_pager

    override fun initData() {
        super.initData()
        materialMsg = arguments?.getSerializable("push_material_msg") as MaterialPushMsg?
        materialMsg?.let {
            ImageLoader2.with(this).load(coverIv, it.coverPic, NotificationColors.pickRandomColor())
            titleTv.text = it.title
            subTitleTv.text = it.subTitle
            makeBtn.text = it.btnText
        }
    }

    override fun initListener() {
        super.initListener()
        coverIv.setOnClickListener(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Height is the screen width minus 45dp on both sides, times 1.25; on a 1080px screen at
        // 3x density, (1080 - 270) * 1.25 = 1012px.
        val height = ((DensityUtil2.getScreenWidth() - DensityUtil2.dp2px(45F) * 2) * 1.25f).toInt()//0.8*1.25(长宽比)
        val width = DensityUtil2.getScreenWidth()
        val layoutParams = RelativeLayout.LayoutParams(width, height)
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        cardView?.layoutParams = layoutParams
    }

    override fun onClick(v: View?) {
        // The action is tagged by NotificationBuilder.appendPushTag before it goes to the app's
        // action config; click reporting runs only under ScreenPushActivity, but the activity
        // finishes either way.
        if (v == coverIv) {
            materialMsg?.let { msg ->
                msg.action?.let {
                    PushDelegate.getActionConfig()?.onAction(NotificationBuilder.appendPushTag(it))
                }
            }

            //点击了推送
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
