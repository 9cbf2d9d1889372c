/*
 * Wraps the default SharedPreferences of the application context from RuntimeContext. Each
 * int-keyed overload turns the resource id into its text through key() and then calls the
 * string-keyed method, so both key forms read and write the same entry.
 */
package app.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dralavo.commonutil.system.RuntimeContext;

/**
 * Reads and writes the app's default SharedPreferences. A key is either a string or the id of a
 * string resource whose text is the key.
 */
public final class PrefsUtil {

    private PrefsUtil() {
    }

    private static Context context() {
        return RuntimeContext.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    private static String key(int keyResId) {
        // A resource id that does not exist makes getString throw Resources.NotFoundException, so
        // every int-keyed method fails the same way.
        return context().getString(keyResId);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static boolean getBoolean(int keyResId, boolean defValue) {
        return getBoolean(key(keyResId), defValue);
    }

    /**
     * false when the flag was never set.
     */
    public static boolean getFlag(int keyResId) {
        return getBoolean(keyResId, false);
    }

    public static void putBoolean(String key, boolean value) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // read right after it already sees the new value.
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putBoolean(int keyResId, boolean value) {
        putBoolean(key(keyResId), value);
    }

    public static String getString(String key, String defValue) {
        // defValue comes back only when the key is absent; a value stored under this key with
        // another type makes getString throw ClassCastException.
        return prefs().getString(key, defValue);
    }

    public static String getString(int keyResId, String defValue) {
        return getString(key(keyResId), defValue);
    }

    /**
     * "" when the key is missing.
     */
    public static String getString(int keyResId) {
        return getString(keyResId, "");
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void putString(int keyResId, String value) {
        putString(key(keyResId), value);
    }

    /**
     * The put overloads pick the typed writer by the static type of value: put(id, "x") goes to
     * putString and put(id, true) goes to putBoolean.
     */
    public static void put(int keyResId, String value) {
        putString(keyResId, value);
    }

    public static void put(int keyResId, boolean value) {
        putBoolean(keyResId, value);
    }

    public static int getInt(String key, int defValue) {
        // As with the other getters, a key that holds another type throws ClassCastException
        // instead of returning defValue.
        return prefs().getInt(key, defValue);
    }

    public static int getInt(int keyResId, int defValue) {
        return getInt(key(keyResId), defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void putInt(int keyResId, int value) {
        putInt(key(keyResId), value);
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static long getLong(int keyResId, long defValue) {
        return getLong(key(keyResId), defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void putLong(int keyResId, long value) {
        putLong(key(keyResId), value);
    }
}
