// Stand-in for the maker's preferences helper library (lib.util.prefs, not served): writes values
// into the SharedPreferences it is given.
package lib.util.prefs

import android.content.SharedPreferences

open class PrefsHelper(private val preferences: SharedPreferences) {

    open fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }
}
