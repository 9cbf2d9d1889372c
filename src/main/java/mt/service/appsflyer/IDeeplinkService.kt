/*
 * Deep-link contract covering initialisation, caching and reading a payload string, a
 * main-activity-created flag, launch-intent handling and an optional tag.
 */
package mt.service.appsflyer

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

@Keep
interface IDeeplinkService {
    fun init(context: Context)
    fun cacheDeepLink(payload: String)
    fun setIsMainActivityCreated(value: Boolean)
    fun getPayload(): String
    fun handleLaunchIntent(activity: Activity, intent: Intent?)
    fun getTag(): String?
}
