/*
 * Answers connectivity from ConnectivityManager.getActiveNetworkInfo. Both context-taking checks
 * go through activeNetwork, and the no-argument variants pass the application context from
 * RuntimeInfo. A null context, a missing service or no active network all read as not connected.
 */
package app.core.naming;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import tv.athena.util.RuntimeInfo;

/**
 * Whether the device has a usable network, and whether it is Wi-Fi. Calls without a context use the
 * application context.
 */
public final class NetworkState {

    private NetworkState() {
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // An active network alone is not enough; it must also report connected, so a network that
        // is still connecting gives false.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(RuntimeInfo.INSTANCE.getAppContext());
    }

    public static boolean isAvailable() {
        return isNetworkAvailable();
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Mobile data, ethernet or any other type gives false even when connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        // The service is fetched from the application context, so passing an Activity does not tie
        // it to that Activity.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
