/*
 * Push contract that inits with a Context and handles an Activity's launch Intent, which may be
 * null.
 */
package mt.service.push

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.Keep

@Keep
interface IPushService {

    fun init(context: Context)

    fun handleLaunchIntent(context: Activity, intent: Intent?)
}
