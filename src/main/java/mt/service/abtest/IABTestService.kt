/*
 * Specifies an A/B test service that is set up with a context, app key and channel, then queried
 * for its config map and per-experiment results.
 */
package mt.service.abtest

import android.content.Context
import androidx.annotation.Keep
import androidx.lifecycle.LiveData

@Keep
interface IABTestService {
    /**
     * Observable init state whose Boolean is nullable, so observers can receive null.
     */
    val isInitFinishLiveData : LiveData<Boolean?>
    fun isInitFinish(): Boolean
    fun initABTest(context: Context, appKey: String, channel: String)
    fun abtestConfig(): Map<String, String>
    fun purchaseVideoTest(): Int
    fun makeDialogIsQuality() : Boolean
    fun bannerABTest() : Int
    /**
     * 水印ABTest
     */
    fun watermarkTestPlanA() : Boolean
    fun watermarkTestDefault() : Boolean
}
