// Stand-in for com.yy.mobile.file.FileRequestManager of the maker's "yy" mobile SDK (no registry
// serves it): the queue for local file jobs. It keeps the app context it is initialised with and a
// single background thread that runs the jobs in order.
package com.yy.mobile.file;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FileRequestManager {
    private static final FileRequestManager INSTANCE = new FileRequestManager();
    private Context context;
    private ExecutorService executor;

    private FileRequestManager() {
    }

    public static FileRequestManager instance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "FileRequest");
                t.setDaemon(true);
                return t;
            });
        }
    }

    public synchronized boolean isInit() {
        return executor != null;
    }

    public Context getContext() {
        return context;
    }

    /** Runs a file job on the file thread; false before init. */
    public synchronized boolean submit(Runnable job) {
        if (executor == null || job == null) {
            return false;
        }
        executor.execute(job);
        return true;
    }
}
