package app.push.report2

import android.app.Application
import app.common.util.PrefsUtil
import app.log.Logger

/**
 * Forgets what was bound for a vendor push channel ("FCM", "Xiaomi", "HUAWEI", "yypush"): the last
 * bind request PushTokenBinder stored for that channel is reset, so the next token bind for the
 * channel is sent to the server again instead of being skipped as a repeat. It also keeps the last
 * token seen per channel and the account bound to push.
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

    private const val TOKEN_KEY_PREFIX = "vfly_push_vendor_token_"
    private const val BIND_ACCOUNT_KEY = "vfly_push_bind_account"
    private const val EXT_REPORT_KEY = "vfly_push_ext_report_enabled"

    @Volatile
    private var application: Application? = null

    /** Main-process set-up: keeps the application the push client runs in. */
    fun init(app: Application) {
        application = app
    }

    /**
     * A token of [channel] that differs from the last one seen for it makes the stored bind stale:
     * the bind is cleared and the new token remembered.
     */
    fun clean(channel: String?, token: String?) {
        if (channel.isNullOrEmpty() || token.isNullOrEmpty()) {
            return
        }
        val last = PrefsUtil.getString(TOKEN_KEY_PREFIX + channel, "")
        if (last != token) {
            clear(channel)
            PrefsUtil.putString(TOKEN_KEY_PREFIX + channel, token)
        }
    }

    /** The last token seen for [channel], or null when none is. */
    fun getToken(channel: String?): String? =
        if (channel.isNullOrEmpty()) null else PrefsUtil.getString(TOKEN_KEY_PREFIX + channel, "").takeUnless { it.isNullOrEmpty() }

    /** Remembers the account bound to push; "" forgets it. */
    fun saveBindAccount(uid: String?) {
        PrefsUtil.putString(BIND_ACCOUNT_KEY, uid ?: "")
    }

    /** The account bound to push, or null when none is. */
    fun getBindAccount(): String? = PrefsUtil.getString(BIND_ACCOUNT_KEY, "").takeUnless { it.isNullOrEmpty() }

    /** Extended push reporting is off unless switched on in the preferences. */
    fun isExtReportEnabled(): Boolean = PrefsUtil.getBoolean(EXT_REPORT_KEY, false)
}
