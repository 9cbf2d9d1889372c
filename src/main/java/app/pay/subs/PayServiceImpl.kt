/*
 * Implements PayService by forwarding the payment screens to their activities, fanning pay success
 * and failure out to registered listeners, mapping Play Billing response codes to localized
 * strings, and driving SubGoodsLoader preload, page load and reset. Listeners live in a
 * copy-on-write set, so a listener may register or unregister while a notification loop is running
 * without breaking that loop.
 */
package app.pay.subs

import android.app.Activity
import android.content.Context
import com.ai.fly.pay.PayListener
import com.ai.fly.pay.PayService
import com.ai.fly.pay.R
import com.ai.fly.pay.inapp.BillingInAppPayActivity
import com.ai.fly.pay.inapp.InAppSubsActivity
import com.ai.fly.pay.inapp.subscribe.SubGoodsLoader
import com.ai.fly.pay.inapp.subscribe.material.MaterialSubPayActivity
import com.android.billingclient.api.BillingClient
import app.core.net.BaseServiceProxy
import app.common.util.thread.ThreadUtils
import tv.athena.annotation.ServiceRegister
import tv.athena.util.RuntimeInfo
import java.util.concurrent.CopyOnWriteArraySet

@ServiceRegister(serviceInterface = PayService::class)
class PayServiceImpl : BaseServiceProxy(), PayService {

    /**
     * A single stateless Runnable, so the same instance is posted each time preLoadSubGoodsInfo
     * runs.
     */
    object PreloadTask : Runnable {
        override fun run() {
            SubGoodsLoader.preloadSubGoods()
        }
    }

    /**
     * Each add or remove copies the set while forEach walks a snapshot; being a set, registering
     * an equal listener twice keeps one entry, so it is notified once.
     */
    private val payListener = CopyOnWriteArraySet<PayListener>()

    /**
     * Passes the error code and message to every listener present when iteration starts; listeners
     * added during the loop are not called this round.
     */
    override fun onPayFail(error: Int, msg: String?) {
        payListener.forEach {
            it.onPayFail(error, msg)
        }
    }

    override fun onPaySuccess() {
        payListener.forEach {
            it.onPaySuccess()
        }
    }

    override fun registerPayListener(listener: PayListener) {
        payListener.add(listener)
    }

    /**
     * Scans for an equal element and removes it once; a listener that was never registered is
     * ignored. The iterator is a snapshot, so removing during the scan is allowed.
     */
    override fun unRegisterPayListener(listener: PayListener) {
        val each = payListener.iterator()
        while (each.hasNext()) {
            if (each.next() == listener) {
                payListener.remove(listener)
                return
            }
        }
    }

    /**
     * Passes all six arguments unchanged to BillingInAppPayActivity.start.
     */
    override fun startInAppPay(
        context: Context,
        skuId: String,
        bizId: String,
        rechargeId: Long,
        source: Int,
        requestCode: Int
    ) {
        BillingInAppPayActivity.start(context, skuId, bizId, rechargeId, source, requestCode)
    }

    override fun startMaterialSubPayForResult(
        activity: Activity,
        requestCode: Int,
        payAttr: Int,
        bId: String
    ) {
        MaterialSubPayActivity.launch(activity, requestCode, payAttr, bId)
    }

    override fun startInAppSubsActivityForResult(activity: Activity, requestCode: Int, payAttr: Int) {
        InAppSubsActivity.start(activity, requestCode, payAttr)
    }

    /**
     * Maps a BillingResponseCode to a localized string from the app context; any code not listed
     * below falls to pay_gb_known_error.
     */
    override fun getGoogleBillingCodeDesc(responseCode: Int): String {
        val context = RuntimeInfo.getAppContext()
        return when (responseCode) {
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> context.getString(R.string.pay_gb_billing_unavailable)
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> context.getString(R.string.pay_gb_developer_error)
            BillingClient.BillingResponseCode.ERROR -> context.getString(R.string.pay_gb_error)
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> context.getString(R.string.pay_gb_feature_not_supported)
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> context.getString(R.string.pay_gb_item_already_owned)
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> context.getString(R.string.pay_gb_item_not_owned)
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> context.getString(R.string.pay_gb_item_unavailable)
            BillingClient.BillingResponseCode.OK -> context.getString(R.string.pay_gb_ok)
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> context.getString(R.string.pay_gb_service_disconnected)
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> context.getString(R.string.pay_gb_service_timeout)
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> context.getString(R.string.pay_gb_service_unavailable)
            BillingClient.BillingResponseCode.USER_CANCELED -> context.getString(R.string.pay_gb_user_canceled)
            else -> context.getString(R.string.pay_gb_known_error)
        }
    }

    /**
     * Runs SubGoodsLoader.preloadSubGoods 1000 ms later through ThreadUtils instead of in the
     * caller.
     */
    override fun preLoadSubGoodsInfo() {
        ThreadUtils.postDelayed(PreloadTask, 1000)
    }

    /**
     * Hands the release of preloaded goods to SubGoodsLoader.reset.
     */
    override fun releasePreLoadedGoods() {
        SubGoodsLoader.reset()
    }

    /**
     * Unlike preLoadSubGoodsInfo, calls SubGoodsLoader at once with no delay.
     */
    override fun preLoadMaterialSubLockGoods(pageRes: Int, page: Int) {
        SubGoodsLoader.loadGoodsPage(pageRes, page)
    }
}
