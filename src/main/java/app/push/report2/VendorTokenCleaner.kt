package app.push.report2

import app.common.util.PrefsUtil
import app.log.Logger

/**
 * Forgets what was bound for a vendor push channel ("FCM", "Xiaomi", "HUAWEI", "yypush"): the last
 * bind request PushTokenBinder stored for that channel is reset, so the next token bind for the
 * channel is sent to the server again instead of being skipped as a repeat.
 */
object VendorTokenCleaner {
    private const val TAG = "VendorTokenCleaner"

    /** Same key prefix PushTokenBinder stores its last bind request under. */
    private const val REQUEST_KEY_PREFIX = "vfly_report_token_request_"

    /** Clears the stored bind of [channel]; a blank channel is ignored. */
    fun clear(channel: String?) {
        if (channel.isNullOrEmpty()) {
            return
        }
        PrefsUtil.putString(REQUEST_KEY_PREFIX + channel, "")
        Logger.info(TAG, "cleared bind request of channel=$channel")
    }

    /** Called after a failed bind of [channel], so the bind is retried with the next token. */
    fun clearToken(channel: String?) = clear(channel)
}
