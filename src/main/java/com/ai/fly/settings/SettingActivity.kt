package com.ai.fly.settings

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.cleanup.SettingFragment
import com.ai.fly.biz.base.BizBaseActivity

class SettingActivity : BizBaseActivity(), View.OnClickListener {

    override fun initView(savedInstanceState: Bundle?) {
        // The fragment is added only on first creation; a restored one is kept. Allowing state
        // loss keeps the commit from throwing if state was already saved.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.content_layout, SettingFragment.newInstance()).commitAllowingStateLoss()
        }
        findViewById<ImageView>(R.id.mBtnBackIv).setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.setting_activity
    }

    override fun onClick(v: View?) {
        when (v) {
            // Only the back button finishes the activity. Clicks from any other view fall through
            // and are ignored.
            findViewById<ImageView>(R.id.mBtnBackIv) -> finish()
        }
    }

}
