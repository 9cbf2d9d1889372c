/*
 * Core billing contract: set it up with a context, then follow readiness, purchase state, pending
 * orders and augmented SKU details through LiveData or direct checks. Purchases and subscription
 * screens take a BillingIntent that describes the request, and queryPurchasesAsync starts an
 * asynchronous purchase query.
 */
package mt.service.billing

import android.app.Activity
import android.content.Context

import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData

import mt.database.entity.AugmentedSkuDetails

@Keep
interface IBillingService {
    fun init(context: Context)

    fun isReady(): Boolean
    fun getIsReadyLiveData(): LiveData<Boolean>

    fun isPurchased(): Boolean
    fun getIsPurchasedLiveData(): LiveData<Boolean>
    fun pendingOrderLiveData(): LiveData<String>
    fun getSubscriptionPolicy(context: Context): String
    fun showPendingDialog(activity: FragmentActivity, pendingOrderId: String)


    fun getAugmentedSkuDetailsLiveData(): LiveData<List<AugmentedSkuDetails>>

    fun canPay(): Boolean

    fun makePurchase(activity: FragmentActivity, billingIntent: BillingIntent): Boolean
    fun isBillingSupport(): Boolean

    fun gotoSubActivity(context: Context, intent: BillingIntent): Boolean
    /**
     * Unlike gotoSubActivity, this variant requires an Activity rather than any Context.
     */
    fun justGotoSubActivity(context: Activity, intent: BillingIntent): Boolean
    fun queryPurchasesAsync()
}
