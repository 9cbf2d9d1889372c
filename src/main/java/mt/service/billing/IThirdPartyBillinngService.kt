/*
 * Extends IBillingService with one check for whether third-party payment is possible.
 */
package mt.service.billing

import androidx.annotation.Keep

@Keep
interface IThirdPartyBillinngService : IBillingService {
    fun canThirdPartyPay(): Boolean
}
