/*
 * Gives OkHttp a lookup that fails fast: SYSTEM resolution runs on a YYTaskExecutor thread while
 * the caller waits on a FutureTask.
 */
package app.http;

import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;

import app.log.Logger;

/**
 * Resolves with the system DNS on a worker thread and gives up after timeoutMillis.
 */
public class TimedDns implements Dns {
  /**
   * Must be set above 0 before lookups; at 0 the wait returns only an already finished result.
   */
  public long timeoutMillis;

  @Override
  public List<InetAddress> lookup(final String hostname) throws UnknownHostException {
    try {
      final FutureTask<List<InetAddress>> future =
          new FutureTask<>(() -> SYSTEM.lookup(hostname));
      YYTaskExecutor.execute(future, 0, 5);
      return future.get(timeoutMillis, TimeUnit.MILLISECONDS);
    } catch (final Exception e) {
      Logger.error("TimerDns", "System DNS Exception: ", e);
      // Any failure, including the timeout, is reported as an unknown host; the worker lookup is
      // not cancelled.
      throw new UnknownHostException(hostname);
    }
  }
}
