/*
 * Extends the push SDK's callback interface with handleIntent, whose result tells whether an
 * implementation acted on the intent.
 */
package app.push.style

import android.content.Intent
import com.yy.pushsvc.bridge.IPushCallback

interface PushIntentHandler : IPushCallback {
    fun handleIntent(intent: Intent):Boolean
}
