/*
 * Hosts the lock-screen material push. It reads the ScreenPushMsg from its arguments, pages
 * through its materials in a scaling ViewPager with an indicator, and finishes the activity after
 * reporting a close when the close button is tapped. A missing message or material list finishes
 * the activity at once.
 */
package app.push.screen.material

import android.os.Bundle
import android.view.View
import app.fragment.ViewCacheFragment
import app.push.screen.DepthPageTransformer
import com.melvirex.vfly.bean.ScreenPushMsg
import com.midaza.push.R
import com.midaza.push.lockscreen.reportPushClose
import app.util.DensityUtil2
import kotlinx.android.synthetic.main.fragment_screen_push_material.*
import app.log.Logger

/**
 * 锁屏素材推送页面
 */

class ScreenMaterialFragment : ViewCacheFragment(), View.OnClickListener {

    private var pushMsg: ScreenPushMsg? = null

    companion object {

        fun newInstance(pushMsg: ScreenPushMsg): ScreenMaterialFragment {
            val fragment = ScreenMaterialFragment()
            val bundle = Bundle()
            bundle.putSerializable("push_msg", pushMsg)
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun getRootLayoutId(): Int = R.layout.fragment_screen_push_material

    override fun initData() {
        super.initData()
        pushMsg = arguments?.getSerializable("push_msg") as ScreenPushMsg?
        if (pushMsg == null || pushMsg?.materialPushMsgList == null) {
            activity?.finish()
        } else if (fragmentManager != null) {
            // Pages are child fragments; an offscreen limit equal to the list size keeps every
            // page created while swiping.
            val pagerAdapter = MaterialPagerAdapter(childFragmentManager, pushMsg!!)
            contentVp.adapter = pagerAdapter
            contentVp.offscreenPageLimit = pushMsg!!.materialPushMsgList!!.size
            indicatorView.setViewPager(contentVp)

            // With two or more materials the pager starts on the second page without animation;
            // with one it stays on the first.
            if (pushMsg!!.materialPushMsgList!!.size > 1) {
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
        val screenWidth = DensityUtil2.getScreenWidth()
        val layoutParams = contentVp.layoutParams
        if (layoutParams != null) {
            // The pager is 1.3 times the screen width tall, so 1080px wide gives 1404px.
            layoutParams.height = (screenWidth * 1.3F).toInt()
            contentVp.layoutParams = layoutParams
        }
        //是缩放效果
        contentVp.setPageTransformer(true, DepthPageTransformer())
    }

    override fun onClick(v: View?) {
        if (v == closeIv) {
            //点击关闭按钮
            Logger.info("ScreenMaterial", "dev ScreenPushActivity closeIv ${pushMsg?.pushId}")
            // The close is reported before the activity finishes.
            reportPushClose(pushMsg)
            activity?.finish()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
