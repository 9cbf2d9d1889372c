/*
 * Contract to open a feedback screen from an Activity, with or without a source string.
 */
package mt.service.feedback

import android.app.Activity
import androidx.annotation.Keep

@Keep
interface IFeedbackService {

    fun toFeedbackActivity(activity: Activity,source: String)
    fun toFeedbackActivity(activity: Activity)


}
