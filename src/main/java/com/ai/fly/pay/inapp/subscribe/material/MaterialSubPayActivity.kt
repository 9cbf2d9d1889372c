/*
 * Shows a loading view, passes the pay attribute from the launch intent to
 * MaterialSubGoodsViewModel and asks it to load goods. When materialLiveData emits, the pay config
 * goes to a SubscribeFragment placed in subsFl, and a missing config closes the screen with a
 * toast. The bi id is read only for the log line.
 */
package com.ai.fly.pay.inapp.subscribe.material

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.log.Logger
import app.pay.subs.openPrivacyPolicy
import app.pay.subs.openTermsOfUse
import app.util.permission.ToastUtil
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.pay.R
import com.ai.fly.pay.inapp.subscribe.SubscribeFragment
import com.bi.basesdk.pojo.MoreInfo

/**
 * The subscription screen a locked template opens: it loads the material-lock goods and offers them
 * through SubscribeFragment, which ends this screen with RESULT_OK once a purchase is verified.
 */
class MaterialSubPayActivity : BizBaseActivity(), View.OnClickListener {

    companion object {
        private const val EXTRA_PAY_ATTR = "ext_pay_attr"
        private const val EXTRA_BI_ID = "ext_bi_id"

        /**
         * Started for a result, so the caller's onActivityResult receives requestCode. Closing
         * without a result set reports RESULT_CANCELED.
         */
        fun launch(activity: Activity, requestCode: Int, payAttr: Int, bId: String?) {
            val intent = Intent(activity, MaterialSubPayActivity::class.java)
                .putExtra(EXTRA_PAY_ATTR, payAttr)
                .putExtra(EXTRA_BI_ID, bId)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Scoped to this activity, so the same instance is returned after a configuration change.
     */
    private val goodsViewModel: MaterialSubGoodsViewModel by lazy {
        ViewModelProvider(this).get(MaterialSubGoodsViewModel::class.java)
    }

    override fun getLayoutId(): Int = R.layout.pay_material_sub_activity

    override fun initData(savedInstanceState: Bundle?) {
        Logger.log("MaterialSubPay", "open for ${intent.getStringExtra(EXTRA_BI_ID)}")
        showLoadingView()
        // The source type must be set before loadGoods. A missing extra gives -1.
        goodsViewModel.setSourceType(intent.getIntExtra(EXTRA_PAY_ATTR, -1))
        goodsViewModel.loadGoods()
    }

    override fun initListener() {
        findViewById<TextView>(R.id.privacyTv).setOnClickListener(this)
        findViewById<TextView>(R.id.subPrivacyTv).setOnClickListener(this)
        findViewById<ImageView>(R.id.closeIv).setOnClickListener(this)
        goodsViewModel.materialLiveData.observe(this, Observer { goods ->
            hideLoadingView()
            val payConf = goods?.payConf
            // A null goods object and a null payConf both end here.
            if (payConf == null) {
                ToastUtil.show("server error")
                finish()
                return@Observer
            }
            // The same pay attribute (-1 if absent) goes to the fragment. payConf is copied into
            // an ArrayList for newInstance.
            val fragment = SubscribeFragment.newInstance(ArrayList<MoreInfo>(payConf), intent.getIntExtra(EXTRA_PAY_ATTR, -1))
            // replace rather than add, so a second emission swaps the fragment instead of stacking
            // another.
            supportFragmentManager.beginTransaction().replace(R.id.subsFl, fragment).commit()
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.subPrivacyTv -> openPrivacyPolicy(this)
            R.id.privacyTv -> openTermsOfUse(this)
            R.id.closeIv -> finish()
        }
    }
}
