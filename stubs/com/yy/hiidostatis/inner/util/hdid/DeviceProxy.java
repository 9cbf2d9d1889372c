// Stand-in for com.yy.hiidostatis.inner.util.hdid.DeviceProxy (the Hiido statistics SDK, served by no
// public registry): the device id, made once per install and kept in the app's preferences.
package com.yy.hiidostatis.inner.util.hdid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceProxy {
    public static synchronized String getHdid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("hiido_hdid", Context.MODE_PRIVATE);
        String id = prefs.getString("hdid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("hdid", id).apply();
        }
        return id;
    }
}
