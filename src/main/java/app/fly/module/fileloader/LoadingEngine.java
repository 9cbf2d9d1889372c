package app.fly.module.fileloader;

import android.os.Handler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs FileLoader's transfers on a small pool, at most one per key (a download's url, an upload's
 * file path): a key already loading is not queued again. Progress (0..100) and cancelling go by key.
 */
public class LoadingEngine {
    private final Handler handler;
    private final ExecutorService pool = Executors.newFixedThreadPool(3);
    private final Map<String, LoadTask> running = new ConcurrentHashMap<>();

    public LoadingEngine(Handler handler) {
        this.handler = handler;
    }

    public void submit(LoadTask task) {
        if (running.putIfAbsent(task.key(), task) == null) {
            pool.execute(task);
        }
    }

    public void cancel(String url) {
        LoadTask task = url == null ? null : running.get(url);
        if (task != null) {
            task.cancel();
        }
    }

    public int getProgress(String url) {
        LoadTask task = url == null ? null : running.get(url);
        return task == null ? 0 : task.progress;
    }

    public boolean isLoading(String url) {
        return url != null && running.containsKey(url);
    }

    void finished(LoadTask task) {
        running.remove(task.key(), task);
    }
}
