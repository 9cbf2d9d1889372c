/*
 * Opens the privacy policy, subscription policy and terms of service pages in a web view through
 * the IWebService that Axis returns. Each goto method first checks that the web service exists,
 * builds the URL from a base for its type plus the app name, then passes it to gotoWebView.
 */
package mt.service.ua

import android.app.Activity
import mt.service.abtest.IUserAgreementService
import mt.service.web.IWebService
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

@ServiceRegister(serviceInterface = IUserAgreementService::class)
class UserAgreementService : IUserAgreementService {
    /**
     * Each base URL ends in "?n=", so the appName is appended as the n query value as is, without
     * encoding; for example, "Demo" gives "...policy.htm?n=Demo".
     */
    @JvmField
    val agreementUrls = mapOf(
        UserAgreementType.PRIVACY_POLICY to "http://c1.agreements.example/applite/admin/important/ios/policy.htm?n=",
        UserAgreementType.SUBCRIPTION_POLICY to "http://c1.agreements.example/applite/admin/important/ios/subcription_policy.htm?n=",
        UserAgreementType.TERMS_OF_SERVICE to "http://c1.agreements.example/applite/admin/important/ios/terms.htm?n="
    )

    fun ensureWebServiceAvailable() {
        // Throws a plain Exception when Axis returns no IWebService, so the !! in each goto method
        // is only reached after this lookup has succeeded.
        Axis.getService(IWebService::class.java) ?: throw Exception("the IWebService not found impl！please recheck！")
    }

    override fun gotoPrivacyPolicy(context: Activity, appName: String) {
        ensureWebServiceAvailable()
        val url = agreementUrls[UserAgreementType.PRIVACY_POLICY] + appName
        Axis.getService(IWebService::class.java)!!.gotoWebView(context, url)
    }

    override fun gotoSubcriptionPolicy(context: Activity, appName: String) {
        ensureWebServiceAvailable()
        val url = agreementUrls[UserAgreementType.SUBCRIPTION_POLICY] + appName
        Axis.getService(IWebService::class.java)!!.gotoWebView(context, url)
    }

    override fun gotoTermsOfService(context: Activity, appName: String) {
        ensureWebServiceAvailable()
        val url = agreementUrls[UserAgreementType.TERMS_OF_SERVICE] + appName
        Axis.getService(IWebService::class.java)!!.gotoWebView(context, url)
    }

    enum class UserAgreementType {
        PRIVACY_POLICY, SUBCRIPTION_POLICY, TERMS_OF_SERVICE
    }
}
