package app.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils2 {
    /**
     * get current network info
     * @return network info, null if not available
     */
    public static NetworkInfo getActiveNetworkInfo(Context context){
        // Returns null instead of throwing when the context or the system service is missing.
        if(context == null)return null;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connMgr == null) return null;
        return connMgr.getActiveNetworkInfo();
    }

    /**
     * check current network is available
     * @return true is available, false is no network
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // No active network and an unavailable one both give false.
        return networkInfo != null && networkInfo.isAvailable();
    }
}
