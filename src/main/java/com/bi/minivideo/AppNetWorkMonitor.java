/*
 * Holds a single flag, set in the constructor from the active network and refreshed by the
 * receiver on each connectivity broadcast while registered; isNetworkAvailable only reads it.
 * Register and unregister are synchronized and guarded by registered, so calling either twice does
 * nothing. The application context is used when there is one, and the receiver is registered on
 * it. While unregistered, the flag keeps its last value.
 */
package com.bi.minivideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yy.mobile.util.log.MLog;

/** Watches the device's connectivity while registered and remembers whether a network is up. */
public class AppNetWorkMonitor {
    private static final String TAG = "AppNetWorkMonitor";

    private final Context context;
    /**
     * volatile because the receiver writes it on the main thread while isNetworkAvailable may be
     * read from any thread.
     */
    private volatile boolean networkAvailable;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            boolean available = checkNetwork();
            // Only an actual change is stored and logged; repeated broadcasts with the same state
            // pass quietly.
            if (available != networkAvailable) {
                networkAvailable = available;
                MLog.info(TAG, "network available changed: %s", available);
            }
        }
    };

    public AppNetWorkMonitor(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.networkAvailable = checkNetwork();
    }

    @SuppressWarnings("deprecation")
    private boolean checkNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as unavailable.
        return info != null && info.isConnected();
    }

    @SuppressWarnings("deprecation")
    public synchronized void registerNetWorkMonitor() {
        if (registered) {
            return;
        }
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registered = true;
    }

    public synchronized void unRegisterNetWorkMonitor() {
        if (!registered) {
            return;
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver it does not hold.
        // Swallowing it still lets registered reset, so a later register works.
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
            // already unregistered by the system
        }
        registered = false;
    }

    public boolean isNetworkAvailable() {
        return networkAvailable;
    }
}
