// Stand-in for the maker's push SDK JSON helper (com.yy.pushsvc.util.JsonUtil), which no registry serves.
package com.yy.pushsvc.util;

import org.json.JSONObject;

public class JsonUtil {
    public static String getStringFromJsonObject(JSONObject json, String key) {
        return json == null ? "" : json.optString(key, "");
    }
}
