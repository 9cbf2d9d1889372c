/*
 * Top-level helpers for the subscription screens: turning Play Billing response codes into fixed
 * English messages, picking the terms and privacy URLs by which app package AppService reports,
 * opening those pages through WebViewService, reporting the goods-config call outcome as a stats
 * event, and formatting an ISO-8601 period code with a price for display.
 */
package app.pay.subs

import android.app.Activity
import com.ai.fly.pay.R
import com.android.billingclient.api.BillingClient
import com.bi.basesdk.AppService
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.webview.WebViewService
import app.cache.call.CallResult
import tv.athena.util.NetworkUtils
import app.stats.StatsReporter
import tv.athena.core.axis.Axis
import java.util.Locale

/**
 * Uses the default ", " separator, e.g. ["a","b"] gives "a, b"; a null list gives an empty string.
 */
fun joinStrings(list: List<String>?) = list?.joinToString() ?: ""

/**
 * @return 错误码对应的描述语
 */
fun billingErrorMessage(errorCode: Int?): String {
    // Unlike getGoogleBillingCodeDesc these texts are fixed English; unlisted codes embed the raw
    // value, e.g. 99 gives "Unknown Fail(99)" and null gives "Unknown Fail(null)".
    val result = when (errorCode) {
        BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> "Sign in to Google play store Or Update your Google play store"
        BillingClient.BillingResponseCode.DEVELOPER_ERROR -> "Developer error"
        BillingClient.BillingResponseCode.ERROR -> "Fatal error"
        BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> "Not support"
        BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> "Failure to purchase since item is already owned"
        BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> "Failure to consume since item is not owned"
        BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "Requested product is not available for purchase"
        BillingClient.BillingResponseCode.OK -> "Success"
        BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> "Play Store service is not connected now"
        BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> "Request timeout，check your network"
        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "Network connection is down"
        BillingClient.BillingResponseCode.USER_CANCELED -> "Canceled"
        else -> "Unknown Fail($errorCode)"
    }
    return result
}

/**
 * Starts from the default URL and overrides it per package; the checks run in order, so the first
 * matching flag wins, and a missing AppService keeps the default.
 */
fun getSubscriptionTermsUrl(): String {
    var targetUrl = "https://cdn.example/agreement/subscriptionterms.htm"
    val appService = Axis.getService(AppService::class.java)
    if (null != appService && appService.isNoizzPkg()) {
        targetUrl = "https://media.example/app/SubscriptionTerms.htm"
    } else if (null != appService && appService.isMvBitPkg()) {
        // MvBit keeps the default url
    } else if (null != appService && appService.isVFlyPkg()) {
        targetUrl = "https://static.example/default/SubscriptionTerms.htm"
    }
    return targetUrl
}

/**
 * Same package selection as getSubscriptionTermsUrl, applied to the privacy policy pages.
 */
fun getPrivacyPolicyUrl(): String {
    var targetUrl = "https://cdn.example/agreement/privacypolicy.htm"
    val appService = Axis.getService(AppService::class.java)
    if (null != appService && appService.isNoizzPkg()) {
        targetUrl = "https://media.example/app/PrivacyPolicy.html"
    } else if (null != appService && appService.isMvBitPkg()) {
        // MvBit keeps the default url
    } else if (null != appService && appService.isVFlyPkg()) {
        targetUrl = "https://static.example/default/PrivacyPolicy.htm"
    }
    return targetUrl
}

/**
 * Does nothing for a null activity or a missing WebViewService. The title is null when
 * RuntimeContext.getApplicationContext() returns null.
 */
fun openTermsOfUse(activity: Activity?) {
    activity?.let {
        val title = RuntimeContext.getApplicationContext()?.getString(R.string.pay_terms_use)
        val url = getSubscriptionTermsUrl()
        // A null title is sent as an empty string.
        Axis.getService(WebViewService::class.java)
            ?.gotoWebView(activity, title ?: "", url)
    }
}

/**
 * Mirror of openTermsOfUse for the privacy page: nothing happens for a null activity or a missing
 * WebViewService, and a null title is sent as empty.
 */
fun openPrivacyPolicy(activity: Activity?) {
    activity?.let {
        val title = RuntimeContext.getApplicationContext()?.getString(R.string.pay_privacy_policy)
        val url = getPrivacyPolicyUrl()
        Axis.getService(WebViewService::class.java)
            ?.gotoWebView(activity, title ?: "", url)
    }
}

/**
 * report subs goods server result
 *
 * @param result subs result
 */
fun reportSubscribeResult(result: CallResult<GpGoodsResponse>?, bizType: String) {
    // -122 marks a missing result and -121 a result without a data body, so both cases stay apart
    // from the server's own code in the report.
    val code = if (null == result) {
        -122
    } else {
        result.data?.code ?: -121
    }
    val payConf = result?.data?.data?.payConf
    // Only records whether payConf is null; an empty list counts as present.
    val confNull = payConf == null
    // All values are sent as strings; net_available reflects the network at report time, not when
    // the call ran.
    val map = hashMapOf(
        "net_available" to NetworkUtils.isNetworkAvailable(RuntimeContext.getApplicationContext()).toString(),
        "code" to code.toString(),
        "pay_conf_null" to confNull.toString(),
        "biz" to bizType
    )
    // The event name is fixed for every caller; bizType is what separates them in the report.
    StatsReporter.getInstance().reportEvent("SubscribeVFlyServer", "", map)
}

/**
 * 格式化商品期限和期限价格
 */
fun formatPeriodPrice(period: String?, price: String?): String {
    // Matches period codes exactly, e.g. "P1M" with "$4.99" gives "1 Month：$4.99"; any other code,
    // including null, gives an empty string, and a null price prints as "null".
    return when (period) {
        "P4W" -> String.format(
            Locale.US,
            "4 Week：%s",
            price
        )
        "P1M" -> String.format(
            Locale.US,
            "1 Month：%s",
            price
        )
        "P3M" -> String.format(
            Locale.US,
            "3 Month：%s",
            price
        )
        "P6M" -> String.format(
            Locale.US,
            "6 Month：%s",
            price
        )
        "P1Y" -> String.format(
            Locale.US,
            "1 Year：%s",
            price
        )
        "P1W" -> String.format(
            Locale.US,
            "1 Week：%s",
            price
        )
        else -> ""
    }
}
