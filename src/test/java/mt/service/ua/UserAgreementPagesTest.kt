package mt.service.ua

import android.app.Activity
import com.dralavo.webview.CommonWebViewActivity
import mt.service.abtest.IUserAgreementService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis

/**
 * The agreement service (IUserAgreementService, through its binder) opens the privacy policy,
 * terms and subscription policy pages, named for the app, in the app's web view screen through
 * IWebService.
 */
@RunWith(RobolectricTestRunner::class)
class UserAgreementPagesTest {

    @Test
    fun eachAgreementOpensItsPageForTheApp() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val service = Axis.getService(IUserAgreementService::class.java)!!
        service.gotoPrivacyPolicy(host, "VFly")
        service.gotoTermsOfService(host, "VFly")
        service.gotoSubcriptionPolicy(host, "VFly")
        val pages = generateSequence { shadowOf(host).nextStartedActivity }.toList().reversed()
        assertEquals(List(3) { CommonWebViewActivity::class.java.name }, pages.map { it.component!!.className })
        assertEquals(listOf("policy.htm?n=VFly", "terms.htm?n=VFly", "subcription_policy.htm?n=VFly"),
            pages.map { it.getStringExtra("url")!!.substringAfterLast('/') })
    }
}
