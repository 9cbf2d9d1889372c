/*
 * Implements StatisticsService by forwarding every call to the StatsReporter singleton. A value
 * becomes an event label, a bare key becomes a plain event, and a parameter map is copied into a
 * HashMap and reported under the "content" label.
 */
package com.ai.fly.biz.material.edit.localvideoedit.report;

import app.jalvevan.StatisticsService;
import app.stats.StatsReporter;

import java.util.HashMap;
import java.util.Map;

public class VeStatisticImpl implements StatisticsService {


    @Override
    public void recordValue(String key, String value) {
        StatsReporter.getInstance().reportEvent(key, value);
    }

    @Override
    public void onEvent(String key) {
        StatsReporter.getInstance().onEvent(key);
    }

    @Override
    public void onEvent(String key, Map<String, String> map) {
        HashMap<String, String> params = new HashMap<>(map);
        StatsReporter.getInstance().reportEventWithParams(key, "content", params);
    }

}
