/*
 * Marker interface that adds nothing to IBillingService but gives Play billing its own type.
 */
package mt.service.billing

import androidx.annotation.Keep

@Keep
interface IPlayBillingService : IBillingService
