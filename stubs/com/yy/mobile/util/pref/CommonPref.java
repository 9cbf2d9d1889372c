// Stand-in for com.yy.mobile.util.pref.CommonPref from the maker's "yy" mobile SDK, which no registry
// serves. One process-wide key/value store kept in the SharedPreferences file "CommonPref".
package com.yy.mobile.util.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralavo.commonutil.system.RuntimeContext;

public class CommonPref {

    private static final String PREF_NAME = "CommonPref";

    private static volatile CommonPref sInstance;

    private final SharedPreferences mPref;

    private CommonPref(SharedPreferences pref) {
        mPref = pref;
    }

    /**
     * Opens the preference file on first use, with the context RuntimeContext holds.
     */
    public static CommonPref instance() {
        if (sInstance == null) {
            synchronized (CommonPref.class) {
                if (sInstance == null) {
                    Context context = RuntimeContext.getApplicationContext();
                    sInstance = new CommonPref(context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE));
                }
            }
        }
        return sInstance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPref.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPref.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPref.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        mPref.edit().putInt(key, value).apply();
    }

    /**
     * 0 when the key is missing.
     */
    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        return mPref.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        mPref.edit().putLong(key, value).apply();
    }

    public float getFloat(String key, float defValue) {
        return mPref.getFloat(key, defValue);
    }

    /**
     * null when the key is missing.
     */
    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return mPref.getString(key, defValue);
    }

    public void putString(String key, String value) {
        mPref.edit().putString(key, value).apply();
    }
}
