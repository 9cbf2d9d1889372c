/*
 * Writes one log line per OkHttp call event and identifies the call by its URL with the query
 * removed through UrlUtils. Failures are logged at warn level with full stack traces, DNS results
 * and connection acquisition at debug, callStart at verbose and the rest at info. Request and
 * response headers appear only when BasicConfig reports a debuggable build. The class keeps no
 * state, so one instance can serve many calls at once.
 */
package app.http.monitor;

import android.text.TextUtils;
import android.util.Log;

import com.yy.mobile.config.BasicConfig;

import app.http.UrlUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Protocol;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Handshake;

import app.log.Logger;

public class OkHttpEventLogger extends EventListener {

  /**
   * Reads a trace id from the given request's headers. It prefers "X-traceid" and falls back to
   * "traceid" when that header is missing or empty, and OkHttp header lookup ignores case. It
   * never returns null: a null request or absent headers give "". Example: with only "traceid:
   * abc" present it returns "abc".
   */
  public static String traceIdFromHeaders(Request headers) {
    if (headers == null) {
      return "";
    }
    String traceId = headers.header("X-traceid");
    if (TextUtils.isEmpty(traceId)) {
      traceId = headers.header("traceid");
    }
    return traceId== null?"":traceId;
  }

  /**
   * Uses the call's original request, so the URL is the one the caller built rather than any
   * redirected URL.
   */
  public static String urlOf(Call call) {
    return UrlUtils.INSTANCE.stripQuery(call.request().url().toString());
  }

  @Override
  public void callEnd(Call call) {
    super.callEnd(call);
    Logger.info("OkHttpEvent", "Call End! URL: %s ", urlOf(call));
  }

  @Override
  public void callFailed(Call call, IOException ioe) {
    super.callFailed(call, ioe);
    // Log.getStackTraceString expands the exception and its causes into the message, so one
    // failure can produce a long entry.
    Logger.warn("OkHttpEvent", "Call Failed! URL: %s Exception: %s", urlOf(call),
        Log.getStackTraceString(ioe));
  }

  @Override
  public void callStart(Call call) {
    super.callStart(call);
    Logger.verbose("OkHttpEvent", "CallStart: URL: " + urlOf(call));
  }

  @Override
  public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
    super.connectEnd(call, inetSocketAddress, proxy, protocol);
    Logger.info("OkHttpEvent", "Connect End: URL: %s Protocol:%s  Address: %s  Proxy: %s ", urlOf(call), protocol, inetSocketAddress, proxy);
  }

  @Override
  public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
      Protocol protocol, IOException ioe) {
    super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
    Logger.warn("OkHttpEvent", "Connect Failed: URL: %s   Address: %s  Proxy: %s Protocol:%s \n Exception:%s",
        urlOf(call), inetSocketAddress, proxy, protocol,Log.getStackTraceString(ioe));
  }

  @Override
  public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
    super.connectStart(call, inetSocketAddress, proxy);
    Logger.info("OkHttpEvent", "Connect Start: URL: %s   Address: %s  Proxy: %s ", urlOf(call),inetSocketAddress,proxy);
  }

  @Override
  public void connectionAcquired(Call call, Connection connection) {
    super.connectionAcquired(call, connection);
    // A null connection is replaced by "" for both the hash code and the socket.
    Logger.debug("OkHttpEvent", "Connect Acquired: URL: %s   Connection: %s   HashCode:%d   ConnectSocket:%s ",urlOf(call),connection, connection != null? connection.hashCode(): "",connection !=null? connection.socket():"");
  }

  @Override
  public void connectionReleased(Call call, Connection connection) {
    super.connectionReleased(call, connection);
    Logger.info("OkHttpEvent", "Connect Released: URL: %s   Connection: %s   HashCode:%d   ConnectSocket:%s ",urlOf(call),connection,connection.hashCode(),connection.socket());
  }

  @Override
  public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
    super.dnsEnd(call, domainName, inetAddressList);
    Logger.debug("OkHttpEvent", "Dns End: Domain: %s   Ips: %s",domainName,inetAddressList);
  }

  @Override
  public void dnsStart(Call call, String domainName) {
    super.dnsStart(call, domainName);
    Logger.info("OkHttpEvent", "Dns Start: Domain: %s  URL: %s ",domainName,urlOf(call));
  }

  @Override
  public void requestBodyEnd(Call call, long byteCount) {
    super.requestBodyEnd(call, byteCount);
    Logger.info("OkHttpEvent", "request Body End! URL: %s SIZE:%d",urlOf(call),byteCount);
  }

  @Override
  public void requestBodyStart(Call call) {
    super.requestBodyStart(call);
    Logger.info("OkHttpEvent", "request Body Start! URL: %s",urlOf(call));
  }

  @Override
  public void requestHeadersEnd(Call call, Request request) {
    super.requestHeadersEnd(call, request);
    // Header values are logged only in debuggable builds. In other builds an empty string keeps
    // the number of format arguments the same.
    Logger.info("OkHttpEvent","request Headers End! URL: %s  Headers: %s",urlOf(call),
        BasicConfig.getInstance().isDebuggable() ? request.headers() : "");
  }

  @Override
  public void requestHeadersStart(Call call) {
    super.requestHeadersStart(call);
    Logger.info("OkHttpEvent","request Header Start! URL: %s",urlOf(call));
  }

  @Override
  public void responseBodyEnd(Call call, long byteCount) {
    super.responseBodyEnd(call, byteCount);
    Logger.info("OkHttpEvent","response Body End! URL: %s BodySize: %d",urlOf(call),byteCount);
  }

  @Override
  public void responseBodyStart(Call call) {
    super.responseBodyStart(call);
    Logger.info("OkHttpEvent","response Body Start! URL: %s",urlOf(call));
  }

  @Override
  public void responseHeadersEnd(Call call, Response response) {
    super.responseHeadersEnd(call, response);
    // The whole line is skipped in release builds. The trace id is read from response.request(),
    // the request sent for this response, so it may include headers that interceptors added after
    // the call was created. The URL here is logged from call.request() without stripping the
    // query.
    if(BasicConfig.getInstance().isDebuggable()){
      Logger.info("OkHttpEvent","response Header End! URL: %s TraceId:%s  HttpCode:%s Headers: %s ",call.request().url(),traceIdFromHeaders(response.request()),response.code(),response.headers());
    }

  }

  @Override
  public void responseHeadersStart(Call call) {
    super.responseHeadersStart(call);
    Logger.info("OkHttpEvent","response Header Start! URL: %s",urlOf(call));
  }

  @Override
  public void secureConnectEnd(Call call, Handshake handshake) {
    super.secureConnectEnd(call, handshake);
    Logger.info("OkHttpEvent","Secure Connect End: URL: %s Handshake: %s", urlOf(call),handshake);
  }

  @Override
  public void secureConnectStart(Call call) {
    super.secureConnectStart(call);
    Logger.info("OkHttpEvent","Secure Connect Start: URL: %s",urlOf(call));
  }
}
