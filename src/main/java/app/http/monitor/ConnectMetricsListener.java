/*
 * Measures connection setup time per call with uptimeMillis and logs it with a numeric result
 * code. connectStart stores the start time in connectStartTimes. connectEnd and connectFailed both
 * go to reportConnect, which removes the entry, computes the elapsed time and classifies the
 * failure through resolveErrorCode. Unlike ConnectEventMonitor, secureConnectStart does not end
 * the timing here, so it runs until connectEnd or connectFailed.
 */
package app.http.monitor;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import app.core.util.NetworkUtilsKt;
import app.http.UrlUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Map;

import javax.net.ssl.SSLException;

import okhttp3.Protocol;

import org.apache.http.conn.ConnectTimeoutException;

import okhttp3.Call;
import okhttp3.EventListener;

import app.log.Logger;

import tv.athena.util.NetworkUtils;

@Deprecated
public class ConnectMetricsListener extends EventListener {

    /**
     * An entry exists only between connectStart and its report. A second connectStart for the same
     * call replaces the first start time.
     */
    public Map<Call, Long> connectStartTimes = Collections
            .synchronizedMap(new androidx.collection.ArrayMap<Call,Long>());


    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        reportConnect(call, protocol, inetSocketAddress,null);
    }


    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        reportConnect(call,protocol,inetSocketAddress,ioe);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        connectStartTimes.put(call, SystemClock.uptimeMillis());
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
    }


    /**
     * Checks run in order and the first match wins. A null exception, which is the connectEnd
     * path, gives "0". A cancelled call gives "-6" whatever the exception type. Timeout, SSL and
     * socket subclasses are matched before the network-availability checks. Example:
     * UnknownHostException gives "-9" with no network and "7" otherwise, and an unmatched
     * IOException gives "-8" offline and "-2" online.
     */
    @SuppressLint("MissingPermission")
    public final String resolveErrorCode(IOException e, Call call)
    {
        if (e == null) return "0";

        if (call.isCanceled()) return "-6";

        if (e instanceof ConnectTimeoutException) return "-1";

        if (e instanceof SocketTimeoutException) return "-3";

        if (e instanceof SSLException) return "-4";

        if (e instanceof SocketException) return "-10";

        if (e instanceof UnknownHostException) {
            if (!NetworkUtilsKt.isNetworkAvailable(NetworkUtils.INSTANCE)) return "-9";
            return "7";
        }

        if (!NetworkUtilsKt.isNetworkAvailable(NetworkUtils.INSTANCE)) return "-8";

        return "-2";
    }

    public final void reportConnect(Call call, Protocol protocol, InetSocketAddress inetSocketAddress, IOException ioe){
        try {
            Long startTime = connectStartTimes.remove(call);
            // No recorded start means no connectStart was seen for this call or its attempt was
            // already reported, so nothing is logged.
            if(startTime == null){
               return;
            }

            long connectTime = SystemClock.uptimeMillis() - startTime;
            String address = inetSocketAddress.getAddress().getHostAddress() ;
            String host  = call.request().url().host();
            String errorCode =resolveErrorCode(ioe,call);
            String url = UrlUtils.INSTANCE.stripQuery(call.request().url().toString());
            Logger.info("MetricsConnectEventListener", "Connect Host:%s address:%s Speed: %s Result: %s",host,address,connectTime,errorCode);
        } catch (Throwable throwable) {
            Logger.error("MetricsConnectEventListener","Connect Host Failed",throwable);
        }

    }
}
