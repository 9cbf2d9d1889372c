/*
 * Base billing service that hooks into the app's activity lifecycle so that each activity start,
 * other than the billing library's own screens, triggers an asynchronous purchase query. init must
 * run with a Context whose application object is an Application before any of these callbacks can
 * arrive.
 */
package app.billing

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import mt.service.billing.IBillingService

abstract class BaseBillingService : IBillingService, Application.ActivityLifecycleCallbacks {
    @JvmField
    val proxyActivityClasses = listOf("com.android.billingclient.api.ProxyBillingActivity")
    @JvmField
    val billingPackage = "com.android.billingclient"

    override fun init(application: Context) {
        // An Application registers itself directly; any other Context falls back to its
        // applicationContext, and if that is not an Application an IllegalArgumentException is
        // thrown.
        when (application) {
            is Application -> application.registerActivityLifecycleCallbacks(this)
            is Context -> application.applicationContext.let {
                if (it is Application) {
                    (it as Application).registerActivityLifecycleCallbacks(this)
                } else {
                    throw IllegalArgumentException("billing init context must be application.")
                }
            }
        }
    }

    override fun onActivityStarted(activity: Activity?) {
        // Activities of the billing library itself don't trigger a purchase refresh
        val isBillingActivity = activity?.localClassName?.contains(billingPackage) ?: false
        if (isBillingActivity) {
            return
        }
        queryPurchasesAsync()
    }

    /**
     * The remaining lifecycle callbacks do nothing; only onActivityStarted acts.
     */
    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity?) {

    }

    override fun onActivityPaused(activity: Activity?) {

    }

    override fun onActivityResumed(activity: Activity?) {

    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {

    }

    override fun onActivityStopped(activity: Activity?) {

    }


}
