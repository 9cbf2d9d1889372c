/*
 * Keeps requests in one priority queue that a fixed set of daemon worker threads drain, each
 * calling Request.run with the same OkHttp client. add passes a request through every intercepter
 * in registration order, stamps it with the current handler and queues it. start launches the
 * workers once, and stop interrupts them; requests added while stopped wait in the queue until the
 * next start.
 */
package com.yy.mobile.http;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;

import okhttp3.OkHttpClient;

/**
 * Runs queued requests by priority on a fixed number of worker threads, sending them with the
 * shared data client of {@link OkhttpClientMgr}. Intercepters see each request before it runs.
 */
public class DefaultRequestProcessor implements RequestProcessor {
    private static final int CLIENT_TYPE_DATA = 4;

    private final int threadCount;
    private final String threadNamePrefix;
    /**
     * Ordered by Request.compareTo: higher priority first, then creation order.
     */
    private final PriorityBlockingQueue<Request> queue = new PriorityBlockingQueue<>();
    private final List<RequestIntercepter> intercepters = new CopyOnWriteArrayList<>();
    private final List<Thread> workers = new ArrayList<>();
    private volatile boolean running;
    private volatile Handler handler;

    public DefaultRequestProcessor(int threadCount, String threadNamePrefix) {
        // A zero or negative count still gives one worker.
        this.threadCount = Math.max(1, threadCount);
        this.threadNamePrefix = threadNamePrefix;
    }

    @Override
    public void add(Request request) {
        if (request == null) {
            return;
        }
        for (RequestIntercepter intercepter : intercepters) {
            if (!intercepter.onIntercept(request)) {
                HttpLog.d("request dropped by intercepter: %s", request);
                return;
            }
        }
        // The handler is captured here, so a later setHandler affects only requests added
        // afterwards.
        request.setHandler(handler);
        queue.add(request);
    }

    @Override
    public void addRequestIntercepter(RequestIntercepter intercepter) {
        if (intercepter != null) {
            intercepters.add(intercepter);
        }
    }

    @Override
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        OkHttpClient client = OkhttpClientMgr.getIns().getOkHttpClient(CLIENT_TYPE_DATA);
        for (int i = 0; i < threadCount; i++) {
            Thread worker = new Thread(() -> {
                // running is checked only between requests; interrupt wakes a worker blocked in
                // take, which then returns.
                while (running) {
                    Request request;
                    try {
                        request = queue.take();
                    } catch (InterruptedException e) {
                        return;
                    }
                    request.run(client);
                }
            }, threadNamePrefix + i);
            // Daemon threads do not keep the process alive.
            worker.setDaemon(true);
            workers.add(worker);
            worker.start();
        }
    }

    @Override
    public synchronized void stop() {
        running = false;
        for (Thread worker : workers) {
            worker.interrupt();
        }
        workers.clear();
    }

    @Override
    public String dump() {
        StringBuilder sb = new StringBuilder("queued=").append(queue.size());
        // toArray lists the queue in its internal heap order, not necessarily the order in which
        // requests will run.
        for (Object request : queue.toArray()) {
            sb.append('\n').append(request);
        }
        return sb.toString();
    }

    @Override
    public void setDebug(boolean debug) {
        HttpLog.setDebug(debug);
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
