package com.bi.basesdk.netmonitor;

import android.net.ConnectivityManager;

import tv.athena.core.sly.SlyMessage;

/**
 * A change of the active network, posted on Sly by NetWorkMonitor. state: 0 connected,
 * 1 connecting, 2 not available, -1 disconnected (confirmed after 2 s without another event);
 * netWorkType / preNetWorkType are ConnectivityManager types (-1 none); order counts the events.
 */
public class NetWorkEvent implements SlyMessage {
    public int state;
    public int preNetWorkType;
    public int netWorkType;
    public int order;

    public boolean isAvailable() {
        return state == 0;
    }

    public boolean isWifi() {
        return netWorkType == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isToError() {
        return state == 2;
    }

    public boolean isToDisConnect() {
        return state == -1;
    }

    @Override
    public String toString() {
        return "NetWorkEvent{state=" + state + ", preNetWorkType=" + preNetWorkType
                + ", netWorkType=" + netWorkType + ", order=" + order + "}";
    }
}
