/*
 * Keeps the last fetch time in the private "config" preferences file.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences

object ConfigPrefs {
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        // Later calls do nothing, so the first context's SharedPreferences are kept.
        if (prefs == null) {
            prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE)
        }
    }

    fun getLastFetchTime(): Long {
        // Before init, this returns 0 and setLastFetchTime drops its value.
        return prefs?.getLong("last_fetch_time", 0L) ?: 0L
    }

    fun setLastFetchTime(value: Long) {
        prefs?.edit()?.putLong("last_fetch_time", value)?.apply()
    }
}
