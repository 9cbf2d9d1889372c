/*
 * Extends IBillingService with an active-day count, a first-guide check and a Google Play billing
 * flag.
 */
package mt.service.billing

import android.content.Context

import androidx.annotation.Keep

@Keep
interface IBillingProxyService : IBillingService {
    fun getActiveDays(): Int
    fun firstShowGuide(context: Context): Boolean
    fun isGooglePlayBilling(): Boolean
}
