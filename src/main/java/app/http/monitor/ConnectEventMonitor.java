/*
 * Logs how long each connection attempt takes for a call. connectStart stores the elapsedRealtime
 * timestamp and the target address in pendingConnects. The first of connectEnd, connectFailed or
 * secureConnectStart to arrive removes that entry and logs the elapsed milliseconds, the host, the
 * resolved IP and whether the attempt succeeded. Because secureConnectStart also ends the timing,
 * for TLS connections the figure stops before the handshake, and the later connectEnd finds no
 * entry and logs nothing.
 */
package app.http.monitor;

import android.os.SystemClock;
import android.util.ArrayMap;

import com.yy.mobile.util.log.MLog;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Collections;
import java.util.Map;

import okhttp3.Protocol;

import okhttp3.Call;
import okhttp3.EventListener;

@Deprecated
public class ConnectEventMonitor extends EventListener {

    /**
     * Synchronized because events for different calls can arrive on different threads. A repeated
     * connectStart for the same call overwrites the earlier timestamp.
     */
    public Map<Call, Pair<Long, InetSocketAddress>> pendingConnects = Collections
            .synchronizedMap(new ArrayMap<Call, Pair<Long, InetSocketAddress>>());


    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        logConnectSpeed(call,false);
    }


    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        logConnectSpeed(call,true);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        pendingConnects.put(call,new Pair<>(SystemClock.elapsedRealtime(),inetSocketAddress));
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        logConnectSpeed(call,false);
    }

    /**
     * Example: a start stored at 1000 ms and a connectEnd at 1250 ms log Speed 250 and Result
     * true. The Throwable catch keeps logging errors, such as an unresolved address whose
     * getAddress() is null, out of the HTTP call.
     */
    public final void logConnectSpeed(Call call, boolean failed){
        try {
            Pair<Long, InetSocketAddress> pair = pendingConnects.remove(call);
            if(pair != null && pair.first != null && pair.second != null){
                long speedTime = SystemClock.elapsedRealtime() - pair.first;
                MLog.debug("ConnectEventMointor", "Connect Host %s(%s) Speed: %s Result: %s", call.request().url().host(),pair.second.getAddress().getHostAddress(),speedTime,!failed);
            }
        } catch (Throwable throwable) {
            MLog.error("ConnectEventMointor","Connect Host Failed",throwable);
        }

    }
}
