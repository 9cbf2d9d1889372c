/*
 * Exposes a single accessor that returns the BillingEvents object used for billing reporting.
 */
package mt.service.billing

import androidx.annotation.Keep

import app.billing.BillingEvents

@Keep
interface IBillingReportService {
    fun getBillingReport(): BillingEvents
}
