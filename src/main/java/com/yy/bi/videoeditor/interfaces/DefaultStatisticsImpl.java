/*
 * Logs each statistics event, value or map through Logger under a fixed tag and sends nothing
 * elsewhere.
 */
package com.yy.bi.videoeditor.interfaces;

import app.jalvevan.StatisticsService;

import java.util.Map;

import app.log.Logger;

/**
 * 默认统计接口
 */
public class DefaultStatisticsImpl implements StatisticsService {
    @Override
    public void recordValue(String event, String value) {
        // Uses the same "onEvent(" prefix as the event methods, so value records look like
        // two-argument events in the log.
        Logger.info("DefaultStatisticsImpl", "onEvent(" + event + ", " + value + ")");
    }

    @Override
    public void onEvent(String event) {
        Logger.info("DefaultStatisticsImpl", "onEvent(" + event + ")");
    }

    @Override
    public void onEvent(String event, Map<String, String> map) {
        Logger.info("DefaultStatisticsImpl", "onEvent(" + event + ", " + map + ")");
    }
}
