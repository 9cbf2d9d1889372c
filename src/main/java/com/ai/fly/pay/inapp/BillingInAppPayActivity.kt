/*
 * Runs a one-time in-app purchase for a single product in its own activity and hands the outcome
 * back through the activity result. start() packs the sku, item id and biz type into the intent,
 * and initData reads them back, passes them to InAppPayViewModel and opens its connection. When
 * setupResultLiveData reports success, the product details are queried and the purchase is
 * launched. payResultLiveData then sets RESULT_OK or RESULT_CANCELED, each with the sku and item
 * id, and finishes. The connection is ended in onDestroy.
 */
package com.ai.fly.pay.inapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.common.util.ActivityUtils
import com.ai.fly.biz.base.BizBaseActivity

class BillingInAppPayActivity: BizBaseActivity(){
    private var skuId: String? = null
    private var itemId: Long = 0
    private var bizType: Int = 0
    private val viewModel: InAppPayViewModel by lazy {
        ViewModelProviders.of(this).get(InAppPayViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return -1
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        // These reads must use the same keys that start() writes. A missing item id or biz type
        // falls back to 0.
        skuId = intent.getStringExtra(EXTRA_SKU_ID)
        val bizId = intent.getStringExtra(EXTRA_BIZ_ID)
        itemId = intent.getLongExtra(EXTRA_ITEM_ID, 0L)
        bizType = intent.getIntExtra(EXTRA_BIZ_TYPE, 0)

        // A null or empty sku finishes the activity without calling setResult, so the caller gets
        // RESULT_CANCELED with no data.
        if (TextUtils.isEmpty(skuId)) {
            finish()
            return
        }

        skuId?.let {
            viewModel.setSku(it)
            viewModel.setGoodsType(bizType)
            viewModel.setGoodsId(itemId)

            viewModel.startConnection()
        }

        // The loading view stays up until the setup result arrives.
        showLoadingView()
    }

    override fun initListener() {
        super.initListener()

        viewModel.setupResultLiveData.observe(this, Observer {
            hideLoadingView()
            // On success, skuId!! relies on initData having already returned for an empty sku.
            if (it?.billingSetupResult == true) {
                // 初始化成功，发起一次性购买商品
                viewModel.querySkuDetailsAndLaunch(skuId!!, this)
            } else {
                // 初始化失败
                setResult(Activity.RESULT_CANCELED, Intent().putExtra("sku", skuId)
                    .putExtra("item_id", itemId))
                finish()
            }
        })

        // Both outcomes put the same "sku" and "item_id" extras, so the caller can match the
        // result to a product. Only the result code differs.
        viewModel.payResultLiveData.observe(this, Observer {
            if (it?.success == true) {
                // 购买成功
                setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra("sku", skuId)
                        .putExtra("item_id", itemId)
                )
            } else {
                // 购买失败
                setResult(Activity.RESULT_CANCELED, Intent().putExtra("sku", skuId).putExtra("item_id", itemId))
            }
            hideLoadingView()
            finish()
        })
    }

    companion object {
        /**
         * These are private intent keys shared only by start() and initData.
         */
        private val EXTRA_BIZ_ID = "ext_biz_id"
        private val EXTRA_ITEM_ID = "ext_item_id"
        private val EXTRA_SKU_ID: String = "ext_sku_id"
        private val EXTRA_BIZ_TYPE = "ext_biz_type"

        fun start(
            context: Context,
            skuId: String?,
            bizId: String?,
            itemId: Long,
            bizType: Int,
            requestCode: Int
        ) {
            // startActivityForResult needs an Activity, so the context is resolved to one first.
            // If none is found or it is destroyed, the method returns and no result ever arrives.
            val activity = ActivityUtils.findActivity(context)
            if (activity == null || activity.isDestroyed) {
                return
            }
            activity.startActivityForResult(
                Intent(activity, BillingInAppPayActivity::class.java)
                    .putExtra(EXTRA_SKU_ID, skuId)
                    .putExtra(EXTRA_BIZ_ID, bizId)
                    .putExtra(EXTRA_BIZ_TYPE, bizType)
                    .putExtra(EXTRA_ITEM_ID, itemId), requestCode
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on API level 26 is the orientation left unspecified. Every other level is locked to
        // portrait.
        requestedOrientation = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the connection that initData opened through startConnection.
        viewModel.endConnection()
    }
}
