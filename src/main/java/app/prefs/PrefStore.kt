package app.prefs

import android.content.Context
import app.common.util.PrefsUtil

/**
 * Instance-style access to the app's preferences; it reads and writes the same store as
 * PrefsUtil, so values are shared whichever way they were written.
 */
class PrefStore private constructor() {

    fun getBoolean(key: String, defValue: Boolean): Boolean = PrefsUtil.getBoolean(key, defValue)

    /** The stored flag, or [defValue] when the key was never written. */
    fun getBooleanOr(key: String, defValue: Boolean): Boolean = PrefsUtil.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) = PrefsUtil.putBoolean(key, value)

    /** The string stored under the key named by [keyResId], or null. */
    fun getString(keyResId: Int): String? = PrefsUtil.getString(keyResId, null)

    fun putString(keyResId: Int, value: String?) = PrefsUtil.putString(keyResId, value)

    companion object {
        private val INSTANCE = PrefStore()

        @JvmStatic
        fun getInstance(context: Context?): PrefStore = INSTANCE

        @JvmStatic
        fun of(context: Context?): PrefStore = INSTANCE
    }
}
