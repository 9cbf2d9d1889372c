// Stand-in for the maker's push SDK preferences (com.yy.pushsvc.util.PushSPHelper), which no registry
// serves: the SDK's settings kept in the app's shared preferences "yypush_conf". Called members only.
package com.yy.pushsvc.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.pushsvc.core.AppInfo;

public class PushSPHelper {
    private static final PushSPHelper INSTANCE = new PushSPHelper();

    public static PushSPHelper getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("yypush_conf", Context.MODE_PRIVATE);
    }

    /** Extended reporting: the option the app set, unless the preferences say otherwise. */
    public boolean getConfPushExtReport(Context context) {
        boolean option = AppInfo.instance().getOptConfig().optEnableExtReport;
        return context == null ? option : prefs(context).getBoolean("push_ext_report", option);
    }

    public int getConfPushPermission(Context context) {
        return prefs(context).getInt("push_permission", -1);
    }

    public void setConfPushPermission(Context context, int state) {
        prefs(context).edit().putInt("push_permission", state).apply();
    }

    public long getConfPushPermissionRreportTime(Context context) {
        return prefs(context).getLong("push_permission_time", 0L);
    }

    public void setConfPushPermissionReport(Context context, long time) {
        prefs(context).edit().putLong("push_permission_time", time).apply();
    }

    public String getConfUrlDomain(Context context) {
        return prefs(context).getString("url_domain", AppInfo.httpsDNS);
    }
}
