package com.ai.fly.base.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * The form fields of a feedback post: who sends it from which app and device, what the problem is
 * and the uploaded image and log addresses.
 */
public class FeedbackRequestParams {
    public int appId;
    public String appName;
    public String appVer;
    public int from;
    public int problemType;
    public String content;
    public String materialId;
    public String userId;
    public String userName;
    public String deviceId;
    public String phone;
    public String osVer;
    public String deviceModel;
    public String screen;
    public String language;
    public String image;
    public String logUrl;

    /** The fields as form parameters; unset (null) fields are left out. */
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        map.put("appId", String.valueOf(appId));
        map.put("from", String.valueOf(from));
        map.put("problemType", String.valueOf(problemType));
        put(map, "appName", appName);
        put(map, "appVer", appVer);
        put(map, "content", content);
        put(map, "materialId", materialId);
        put(map, "userId", userId);
        put(map, "userName", userName);
        put(map, "deviceId", deviceId);
        put(map, "phone", phone);
        put(map, "osVer", osVer);
        put(map, "deviceModel", deviceModel);
        put(map, "screen", screen);
        put(map, "language", language);
        put(map, "image", image);
        put(map, "logUrl", logUrl);
        return map;
    }

    private static void put(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
