// Stand-in for com.yy.mobile.util.Ticker of the maker's "yy" mobile SDK (no registry serves it): a
// named stopwatch used to log how long start-up steps take.
package com.yy.mobile.util;

import android.os.SystemClock;

import com.yy.mobile.util.log.MLog;

import java.util.HashMap;
import java.util.Map;

public class Ticker {
    private final String name;
    private final Map<String, Long> starts = new HashMap<>();

    public Ticker(String name) {
        this.name = name;
    }

    public synchronized void start(String step) {
        starts.put(step, SystemClock.elapsedRealtime());
    }

    /** Logs and returns the ms since start(step), or -1 when that step was not started. */
    public synchronized long stop(String step) {
        Long begin = starts.remove(step);
        if (begin == null) {
            return -1;
        }
        long cost = SystemClock.elapsedRealtime() - begin;
        MLog.info(name, "%s cost %s ms", step, cost);
        return cost;
    }
}
