// Stand-in for com.yy.hiidostatis.api.MetricsWorker (the Hiido statistics SDK, served by no public
// registry): counts metrics per event and return code in memory; nothing is uploaded.
package com.yy.hiidostatis.api;

import android.content.Context;

import com.yy.hiidostatis.defs.controller.HttpSendController;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetricsWorker {
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();

    public MetricsWorker(Context context, int type, HttpSendController sender, long expireSeconds, String appKey,
                         String appVersion, String sdkVersion, int batch) {
    }

    public void reportCount(int scode, String ev, String result, long ver) {
        counts.merge(scode + "/" + ev + "/" + result, 1, Integer::sum);
    }

    public void reportCount(int scode, String ev, String result, long ver, int duration) {
        reportCount(scode, ev, result, ver);
    }

    public void reportReturnCode(int scode, String eid, long counterType, String returnCode) {
        counts.merge(scode + "/" + eid + "/" + returnCode, 1, Integer::sum);
    }
}
