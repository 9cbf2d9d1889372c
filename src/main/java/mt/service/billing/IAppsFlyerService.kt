/*
 * Analytics contract for reporting named events with optional values and for marking steps such as
 * item clicks, purchases and main-page opens, plus launch and activity counters.
 */
package mt.service.billing

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

@Keep
interface IAppsFlyerService {
    class Holder

    fun init(context: Context)
    fun handleLaunchIntent(activity: Activity, intent: Intent?)
    fun reportAppsFlyer(eventName: String, values: Map<String, Any>?)
    fun purchaseSuccess(sku: String)
    fun itemClick()
    fun confirmClick()
    fun openMainPage()
    fun playBilliingPage()
    fun getTodayLaunchTimes(): Int

    /**
     * 用户活跃时间
     */
    fun getActiveDays(): Int
    fun playBilliingEnabled(boolean: Boolean)
    fun clickMakeVideo()
}
