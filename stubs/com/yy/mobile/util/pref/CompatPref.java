// Stand-in for com.yy.mobile.util.pref.CompatPref from the maker's "yy" mobile SDK, which no registry
// serves: a key/value store taking values of any basic type, kept in the SharedPreferences file
// "CompatPref".
package com.yy.mobile.util.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralavo.commonutil.system.RuntimeContext;

public class CompatPref {

    private static final String PREF_NAME = "CompatPref";

    private static volatile CompatPref sInstance;

    public static CompatPref instance() {
        if (sInstance == null) {
            synchronized (CompatPref.class) {
                if (sInstance == null) {
                    sInstance = new CompatPref();
                }
            }
        }
        return sInstance;
    }

    private SharedPreferences pref(Context context) {
        Context c = context != null ? context : RuntimeContext.getApplicationContext();
        return c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** The stored value, or defValue when the key is absent; the value keeps defValue's type. */
    public Object get(Context context, String key, Object defValue) {
        SharedPreferences p = pref(context);
        if (!p.contains(key)) {
            return defValue;
        }
        if (defValue instanceof Boolean) {
            return p.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return p.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            return p.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return p.getFloat(key, (Float) defValue);
        }
        return p.getAll().get(key);
    }

    public Object get(String key, Object defValue) {
        return get(null, key, defValue);
    }

    /** Stores a Boolean, Integer, Long, Float or (any other value as) String. */
    public void put(String key, Object value) {
        SharedPreferences.Editor e = pref(null).edit();
        if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            e.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            e.putFloat(key, (Float) value);
        } else if (value == null) {
            e.remove(key);
        } else {
            e.putString(key, String.valueOf(value));
        }
        e.apply();
    }
}
