/*
 * Dialog that offers a paid pro action for a material item. Confirm either starts in-app payment
 * for the item's sku or, when logged out, opens login. A LoginEvent arriving over EventBus then
 * retries payment and closes the dialog. It subscribes to EventBus when built and unsubscribes in
 * dismiss.
 */
package com.ai.fly.biz.material.edit

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.base.ui.pay.model.MemberRank
import app.event.LoginEvent
import app.common.util.ActivityUtils
import app.util.permission.ToastUtil
import app.stats.StatsReporter
import com.ai.fly.R
import com.ai.fly.login.LoginService
import com.ai.fly.pay.PayService
import com.bi.basesdk.pojo.MaterialItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tv.athena.core.axis.Axis

class ActionProDialog @JvmOverloads constructor(
    context: Context,
    i: Int = R.style.ProActionDialogTheme
) :
    Dialog(context, i), View.OnClickListener {

    /**
     * The EventBus registration made here lasts until dismiss, which undoes it.
     */
    init {
        setContentView(R.layout.dialog_pay_pro_action)
        findViewById<Button>(R.id.payConfirmBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.payCancelBtn).setOnClickListener(this)
        EventBus.getDefault().register(this)
    }

    /**
     * Must be set before confirm; otherwise a non-pro user's click does nothing.
     */
    var materialItem: MaterialItem? = null

    fun startProPayment() {
        val userProfile =
            Axis.getService(LoginService::class.java)?.getUserProfile()
        // Users already at PRO rank are not charged; they get a toast and the dialog closes.
        if (userProfile != null && userProfile.iRank == MemberRank.PRO.value()) {
            ToastUtil.show("pay success")
            dismiss()
        } else {
            // When the sku is null, no payment starts and the dialog stays open.
            materialItem?.biGoodsExt?.sku?.let {
                val payService = Axis.getService(PayService::class.java)
                // Missing type and id fall back to 0 and 0L; requestCode 925 tags the payment
                // result.
                payService?.startInAppPay(
                    context,
                    it,
                    "",
                    bizType = materialItem?.biGoodsExt?.type ?: 0,
                    itemId = materialItem?.biGoodsExt?.id ?: 0L,
                    requestCode = 925
                )
            }

        }
    }

    override fun dismiss() {
        super.dismiss()
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(v: View) {
        if (v == findViewById<Button>(R.id.payConfirmBtn)) {
            StatsReporter.getInstance().onEvent("MaterialDialogPayClick")
            if (Axis.getService(LoginService::class.java)?.isLogin == true) {
                startProPayment()
            } else {
                ActivityUtils.getActivity(context)?.let {
                    Axis.getService(LoginService::class.java)
                        ?.gotoLogin(it, "material_edit")
                }
            }
        } else if (v == findViewById<TextView>(R.id.payCancelBtn)) {
            // Dialog.cancel ends in dismiss, so the EventBus subscription is dropped here too.
            cancel()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: LoginEvent) {
        // Payment is attempted even if the dialog is hidden; a PRO user is already dismissed
        // inside startProPayment, which is why isShowing is checked.
        startProPayment()
        if (isShowing) {
            dismiss()
        }
    }
}
