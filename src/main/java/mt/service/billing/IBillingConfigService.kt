/*
 * Billing configuration contract: a BillingConfig is passed in through the setter, alongside
 * getters for current and history SKU ids, subscription style, text lists, proxy and third-party
 * settings.
 */
package mt.service.billing

import androidx.annotation.Keep

import app.billing2.BillingConfig

@Keep
interface IBillingConfigService {
    fun setBillingConfig(billingConfig: BillingConfig)
    fun getCurrentSkuId(): String
    fun getProxyConfig(): String
    fun getSubStyle(): Int
    fun getStyle2IntroTextList(): List<String>
    fun getFreeTryIntfoTextList(): List<String>
    fun showFrreTry(): Boolean
    fun getPlaybillingConfig(): String
    fun getHistorySkuId(): String
    fun getPlayBillingBase64EncodePublicKey(): String
    fun getVideoSort(): String
    fun getThirdPartyBillingConfig(): String
}
