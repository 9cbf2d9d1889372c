/*
 * Hosts a toolbar and a tab strip bound to a pager built from CommentLikePagerAdapter, and opens
 * on the last tab under a right-to-left locale.
 */
package com.ai.fly.user.message

import android.os.Bundle
import app.comment.pager.CommentLikePagerAdapter
import app.filecache.DeviceInfo
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.user.R
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.message_activity.*

@Route(path = "/user/message")
class MessageActivity : BizBaseActivity() {
    private val shouldSelectLastTab = DeviceInfo.isRtlLocale()

    override fun getLayoutId() = R.layout.message_activity

    override fun initView(savedInstanceState: Bundle?) {
        mToolbar.setTitle(R.string.message)
        initToolbar(mToolbar)
        mTabLayout.setupWithViewPager(mViewPager)
        mViewPager.adapter = CommentLikePagerAdapter(supportFragmentManager)
        if (shouldSelectLastTab)
            // The tab count is read after the adapter is attached, because setupWithViewPager
            // builds the tabs from the pager's pages.
            mViewPager.currentItem = mTabLayout.tabCount -1
    }
}
