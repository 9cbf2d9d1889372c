/*
 * Opens the privacy policy, terms of service or subscription policy page from an activity, each
 * given by its URL.
 */
package mt.service.abtest

import android.app.Activity
import androidx.annotation.Keep

@Keep
interface IUserAgreementService {
    fun gotoPrivacyPolicy(activity: Activity, url: String)
    fun gotoTermsOfService(activity: Activity, url: String)
    fun gotoSubcriptionPolicy(activity: Activity, url: String)
}
