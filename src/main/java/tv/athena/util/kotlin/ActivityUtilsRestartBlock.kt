package tv.athena.util.kotlin

import android.content.Intent

object ActivityUtilsRestartBlock : ((Intent) -> Unit) {
    /**
     * The intent is received but left unchanged.
     */
    override fun invoke(intent: Intent) {
        // No-op default intent configuration.
    }
}
