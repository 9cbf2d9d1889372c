/*
 * Fans out OkHttp call events to several listeners. Each overridden callback loops over the
 * listeners array in index order and passes on the exact arguments it received, so one listener
 * slot on a client or call can feed logging and metrics together. The composite keeps no state
 * besides that array. Callbacks it does not override fall back to the empty base EventListener
 * methods and reach none of the wrapped listeners. An exception thrown by one listener leaves the
 * loop, so later listeners miss that event and the exception goes back to OkHttp.
 */
package app.http.monitor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Protocol;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Request;
import okhttp3.Response;

public final class CompositeEventListener extends EventListener implements MetricsTag{
  /**
   * Stored as passed, with no copy. For varargs this is a fresh array, but a caller who passes an
   * existing array keeps sharing it. Because the field is public, replacing an element changes
   * later dispatch. An empty array makes every callback a no-op, and a null array makes the first
   * callback throw NullPointerException.
   */
  public final EventListener[] listeners;

  public CompositeEventListener(EventListener... listeners) {
    this.listeners = listeners;
  }

  /**
   * Every forwarding method has this shape, and array order is also the order in which listeners
   * observe each event, so a listener placed earlier sees callEnd before one placed later.
   */
  @Override public void callEnd(Call call) {
    for (EventListener eventListener : listeners) {
      eventListener.callEnd(call);
    }
  }

  @Override public void callFailed(Call call, IOException ioe) {
    for (EventListener eventListener : listeners) {
      eventListener.callFailed(call, ioe);
    }
  }

  @Override public void callStart(Call call) {
    for (EventListener eventListener : listeners) {
      eventListener.callStart(call);
    }
  }

  /**
   * protocol may be null here and is passed on unchanged, so each wrapped listener must accept a
   * null protocol.
   */
  @Override public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
      Protocol protocol) {
    for (EventListener eventListener : listeners) {
      eventListener.connectEnd(call, inetSocketAddress, proxy, protocol);
    }
  }

  @Override public void connectFailed(Call call, InetSocketAddress inetSocketAddress,
      Proxy proxy, Protocol protocol, IOException ioe) {
    for (EventListener eventListener : listeners) {
      eventListener.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
    }
  }

  @Override public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
    for (EventListener eventListener : listeners) {
      eventListener.connectStart(call, inetSocketAddress, proxy);
    }
  }

  @Override public void connectionAcquired(Call call, Connection connection) {
    for (EventListener eventListener : listeners) {
      eventListener.connectionAcquired(call, connection);
    }
  }

  @Override public void connectionReleased(Call call, Connection connection) {
    for (EventListener eventListener : listeners) {
      eventListener.connectionReleased(call, connection);
    }
  }

  @Override public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
    for (EventListener eventListener : listeners) {
      eventListener.dnsEnd(call, domainName, inetAddressList);
    }
  }

  @Override public void dnsStart(Call call, String domainName) {
    for (EventListener eventListener : listeners) {
      eventListener.dnsStart(call, domainName);
    }
  }

  @Override public void requestBodyEnd(Call call, long byteCount) {
    for (EventListener eventListener : listeners) {
      eventListener.requestBodyEnd(call, byteCount);
    }
  }

  @Override public void requestBodyStart(Call call) {
    for (EventListener eventListener : listeners) {
      eventListener.requestBodyStart(call);
    }
  }

  @Override public void requestHeadersEnd(Call call, Request request) {
    for (EventListener eventListener : listeners) {
      eventListener.requestHeadersEnd(call, request);
    }
  }

  @Override public void requestHeadersStart(Call call) {
    for (EventListener eventListener : listeners) {
      eventListener.requestHeadersStart(call);
    }
  }

  @Override public void responseBodyEnd(Call call, long byteCount) {
    for (EventListener eventListener : listeners) {
      eventListener.responseBodyEnd(call, byteCount);
    }
  }

  @Override public void responseBodyStart(Call call) {
    for (EventListener eventListener : listeners) {
      eventListener.responseBodyStart(call);
    }
  }

  @Override public void responseHeadersEnd(Call call, Response response) {
    for (EventListener eventListener : listeners) {
      eventListener.responseHeadersEnd(call, response);
    }
  }

  @Override public void responseHeadersStart(Call call) {
    for (EventListener eventListener : listeners) {
      eventListener.responseHeadersStart(call);
    }
  }

  @Override public void secureConnectEnd(Call call, Handshake handshake) {
    for (EventListener eventListener : listeners) {
      eventListener.secureConnectEnd(call, handshake);
    }
  }

  @Override public void secureConnectStart(Call call) {
    for (EventListener eventListener : listeners) {
      eventListener.secureConnectStart(call);
    }
  }
}
