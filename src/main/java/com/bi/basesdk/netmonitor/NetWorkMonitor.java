/*
 * Broadcast receiver that turns connectivity broadcasts into NetWorkEvent messages posted over
 * Sly. onReceive reads the active network. When there is none, the disconnect report is delayed: a
 * runnable on a main-thread handler fires after 2 seconds unless a broadcast with an active
 * network cancels it first. When a network is present, an event carrying its state, the previous
 * type and the current type is posted at once. preNetWorkType carries the last seen type between
 * broadcasts, and eventOrder numbers every event posted. doInit must run before the first
 * broadcast, because handler and disconnectRunnable are null until then and unInit sets handler
 * back to null.
 */
package com.bi.basesdk.netmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yy.mobile.util.log.MLog;

import tv.athena.core.sly.Sly;

public class NetWorkMonitor extends BroadcastReceiver {
    public Handler handler;

    /**
     * -1 means no active network was seen; it is also the value reported for a missing network in
     * disconnect events.
     */
    public int preNetWorkType = -1;

    /**
     * Each posted event takes the current value and then increments it, so the first event has
     * order 0.
     */
    public int eventOrder = 0;

    public ConnectivityManager connectivityManager;

    // Type of the network that was lost, kept for the delayed disconnect report.
    private int lostNetWorkType = -1;

    public NetWorkMonitor(Context context) {
        connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * A delayed disconnect reports state -1 and current type -1, with the lost network as the
     * previous type. Resetting the field keeps a later disconnect from reusing it.
     */
    private void onDisconnectDelayed() {
        postNetWorkEvent(-1, lostNetWorkType, -1);
        lostNetWorkType = -1;
    }

    public Runnable disconnectRunnable;

    // 0 = connected, 1 = connecting, 2 = not available / disconnected
    private int getNetWorkState(NetworkInfo info) {
        // Availability is checked first, so a network that is not available reports 2 even if
        // another flag is set.
        if (!info.isAvailable()) {
            MLog.info("NetWorkMonitor", "activeNetworkInfo is not available");
            return 2;
        } else if (info.isConnected()) {
            MLog.info("NetWorkMonitor", "activeNetworkInfo isConnected");
            return 0;
        } else if (info.isConnectedOrConnecting()) {
            MLog.info("NetWorkMonitor", "activeNetworkInfo isConnecting");
            return 1;
        } else {
            MLog.info("NetWorkMonitor", "activeNetworkInfo disConnected");
            return 2;
        }
    }

    private int getNetWorkType(NetworkInfo info) {
        return info.getType();
    }

    // A disconnect is reported only if no other network event follows within 2 seconds.
    private void handleDisConnectEvent() {
        // Removing before posting restarts the 2-second window, so a burst of no-network
        // broadcasts yields one disconnect event.
        handler.removeCallbacks(disconnectRunnable);
        handler.postDelayed(disconnectRunnable, 2000);
    }

    private void handleOtherNetWorkEvent(int networkState, int preNetWorkType, int netWorkType) {
        // Cancelling the pending disconnect means a quick switch, such as Wi-Fi lost then mobile
        // up within 2 seconds, posts only the new network's event, with previous type -1.
        handler.removeCallbacks(disconnectRunnable);
        postNetWorkEvent(networkState, preNetWorkType, netWorkType);
    }

    private void postNetWorkEvent(int state, int preNetWorkType, int netWorkType) {
        NetWorkEvent event = new NetWorkEvent();
        event.state = state;
        event.preNetWorkType = preNetWorkType;
        event.netWorkType = netWorkType;
        event.order = eventOrder;
        MLog.info("NetWorkMonitor", "postNetWorkEvent event:" + event);
        // eventOrder is incremented only after posting, so the event carries the pre-increment
        // value.
        Sly.Companion.postMessage(event);
        eventOrder++;
    }

    public void doInit() {
        // The handler is bound to the main looper, so the delayed disconnect runs on the main
        // thread.
        handler = new Handler(Looper.getMainLooper());
        disconnectRunnable =
                () -> onDisconnectDelayed();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any broadcast other than a connectivity change is ignored.
        if (!TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
            return;
        }


        if (connectivityManager == null) {
            MLog.error("NetWorkMonitor", "connectivityManager null");
            return;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            MLog.info("NetWorkMonitor", "onReceive network state changed activeNetworkInfo == null");
            // If the previous type is already -1, as with repeated no-network broadcasts, the
            // earlier lost type is kept so the eventual report names the last real network.
            if (preNetWorkType != -1) {
                lostNetWorkType = preNetWorkType;
            }
            handleDisConnectEvent();
            preNetWorkType = -1;
        } else {
            int curNetWorkType = getNetWorkType(activeNetworkInfo);
            int networkState = getNetWorkState(activeNetworkInfo);
            MLog.info("NetWorkMonitor",
                    "onReceive network state changed activeNetworkInfo state:" + networkState);
            handleOtherNetWorkEvent(networkState, preNetWorkType, curNetWorkType);
            preNetWorkType = curNetWorkType;
        }
    }

    public void unInit() {
        // Cancels any pending disconnect report before the handler is dropped; it requires doInit
        // to have run first.
        handler.removeCallbacks(disconnectRunnable);
        handler = null;
    }
}
