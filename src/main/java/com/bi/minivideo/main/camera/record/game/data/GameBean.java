package com.bi.minivideo.main.camera.record.game.data;

import android.os.Build;

import java.io.Serializable;

import app.gson.GsonUtil;

/**
 * One game (expression) as the effect server lists it: its zip (url, md5), thumbnails, operation
 * type ("1" with sound, "2" voice change, "3" plain, "5" game) and expand JSON.
 */
public class GameBean implements Serializable {
    public int id;
    public String name;
    public String thumb;
    public String recommendPic;
    public String url;
    public String md5;
    public String tip;
    public String operationType;
    public String resourceType;
    public String topicName;
    public String expandJson;

    private transient ItemExpandJson expandJsonObj;

    /** The parsed expand JSON, or null when the bean has none or it cannot be read. */
    public ItemExpandJson getExpandJsonObj() {
        if (expandJsonObj == null && expandJson != null && !expandJson.isEmpty()) {
            try {
                expandJsonObj = GsonUtil.fromJson(expandJson, ItemExpandJson.class);
            } catch (Exception ignored) {
                expandJsonObj = null;
            }
        }
        return expandJsonObj;
    }

    /**
     * Whether this device can run an item with the given expand object: an item without one runs
     * everywhere, otherwise the device must reach its minimum API level.
     */
    public static boolean isDeviceSupport(Object expandJsonObj) {
        if (!(expandJsonObj instanceof ItemExpandJson)) {
            return true;
        }
        int minSdk = ((ItemExpandJson) expandJsonObj).minSdkVersion;
        return minSdk <= 0 || Build.VERSION.SDK_INT >= minSdk;
    }

    @Override
    public String toString() {
        return "GameBean{id=" + id + ", name=" + name + ", md5=" + md5 + "}";
    }
}
