/*
 * Uploads a batch of local image files in parallel and reports a single outcome. addPaths must run
 * before startUpload: it keeps already uploaded URLs for paths still listed and queues upload
 * tasks for the rest. startUpload runs each pending task on a background thread and starts a
 * watcher thread. The watcher polls the shared pending list, failure result and stop flag, then
 * posts success or failure to the callback on the main thread. On success the callback gets a copy
 * of the path-to-URL map.
 */
package com.ai.fly.utils;

import android.text.TextUtils;

import com.ai.fly.R;
import com.ai.fly.base.bean.ImageUploadResult;
import com.dralavo.commonutil.system.RuntimeContext;

import app.filecache.FileUtils;
import app.common.util.thread.ThreadUtils;
import tv.athena.util.NetworkUtils;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultiPicUploadTask {

    /**
     * Gets the outcome; the posted notify runnables read it and then clear it through reset before
     * invoking it.
     */
    public UploadCallback<ImageUploadResult> callback;
    public PicServer picServer;

    /**
     * Shared stop flag: reset sets it, dispatchNext clears it, and both the watcher loop and
     * queued workers check it before doing work.
     */
    public boolean stopped = false;
    /**
     * True only when the last addPaths found every listed path in the cache, which lets
     * startUpload report success with no uploads.
     */
    public boolean allCached = false;

    /**
     * Unfinished tasks; workers remove them through completeTaskOnce, and the watcher reports
     * success once this is empty.
     */
    public CopyOnWriteArrayList<FileUtils.UploadTask> pendingTasks = new CopyOnWriteArrayList<>();
    public List<FileUtils.UploadTask> uploadedTasks = new ArrayList<FileUtils.UploadTask>();
    /**
     * Maps a local file path to its uploaded URL with size parameters; addPaths swaps in a map
     * holding only the listed paths.
     */
    public ConcurrentHashMap<String, String> urlCache = new ConcurrentHashMap<>();

    /**
     * Set by a failed worker, and later failures overwrite it; a non-null value makes the watcher
     * report failure.
     */
    public ImageUploadResult result;

    public MultiPicUploadTask(PicServer picServer) {
        this.picServer = picServer;
    }

    public interface UploadCallback<T> {
        void onSuccess(HashMap<String, String> map);

        void onFailure(T uploadResult);
    }

    public final synchronized void addPendingTask(FileUtils.UploadTask task) {
        pendingTasks.add(task);
    }

    public final synchronized boolean isPending(FileUtils.UploadTask task) {
        return pendingTasks.contains(task);
    }

    /**
     * 完成一个task
     */
    public final synchronized boolean completeTaskOnce(FileUtils.UploadTask task, boolean success) {
        // A success records the task in uploadedTasks at most once, as judged by contains; either
        // way, the return tells whether it was still pending.
        if (success) {
            if (!uploadedTasks.contains(task))
                uploadedTasks.add(task);
        }
        return pendingTasks.remove(task);
    }

    /**
     * Clears callback and result, stops consumers and cancels each task still pending, but leaves
     * the tasks in the list.
     */
    public void reset() {
        this.callback = null;
        this.stopped = true; // 停止当前任务消费队列
        this.result = null;
        synchronized (this) {
            if (pendingTasks != null && pendingTasks.size() > 0) {
                for (FileUtils.UploadTask task : pendingTasks) {
                    task.cancel();
                }
            }
        }

    }

    public final void checkPicServer() {
        if (picServer == null) {
            throw new RuntimeException("PicServer is NULL, method setPicServer should be called !");
        }
    }

    public void addPaths(List<String> pathList) {
        checkPicServer();
        // Empty entries are skipped in the loop but still counted in allCount.
        if (pathList == null || pathList.size() == 0) {
            throw new RuntimeException("pathList is null or empty !");
        }

        // A view of the old cache's keys; urlCache is only swapped at the end, so this keeps
        // reading the old map.
        Set<String> exists = ((AbstractMap<String, String>) urlCache).keySet();
        ConcurrentHashMap<String, String> newCache = new ConcurrentHashMap<>();
        int allCount = pathList.size();
        int cacheCount = 0;
        for (String path : pathList) {
            if (!TextUtils.isEmpty(path)) {
                if (exists.contains(path)) {
                    newCache.put(path, urlCache.get(path));
                    cacheCount++;
                }
                FileUtils.UploadTask task = FileUtils.newUploadTask(null, new File(path), picServer.url);
                // Queues the path unless it is cached and an equal task already succeeded, and
                // never adds a second equal pending task.
                if (!exists.contains(path) || !uploadedTasks.contains(task)) {
                    if (!isPending(task)) {
                        addPendingTask(task);
                    }
                }
            }
        }

        // Example: three paths with one empty and two cached give allCount 3 and cacheCount 2, so
        // allCached is false.
        allCached = allCount == cacheCount && allCount > 0;
        // Cached URLs for paths no longer listed are dropped here.
        urlCache = newCache;
    }

    public void startUpload(UploadCallback<ImageUploadResult> callback) {
        // Cancels whatever the last run left pending and clears the old callback and failure
        // before this run starts.
        reset();

        // Success is posted at once with the cached URLs, and the flag is cleared so the next call
        // uploads again.
        if (allCached) {
            this.callback = callback;
            notifySuccess();
            allCached = false;
            return;
        }

        // With nothing pending and not all cached, this returns without invoking the callback.
        if (pendingTasks.size() == 0) {
            return;
        }

        // Starts the watcher, which clears the stop flag that the workers below check.
        dispatchNext();
        this.callback = callback;

        for (FileUtils.UploadTask task : pendingTasks) {
            ThreadUtils.runInBackground(new Runnable() {

                @Override
                public void run() {
                    if (stopped) {
                        return;
                    }

                    // Skips a task already removed from the pending list.
                    if (isPending(task)) {
                        ImageUploadResult ret = task.execute2();
                        // A ret above -1 counts as success; the URL gets the size, e.g. u becomes
                        // u?w=640&h=480 for a 640 by 480 image.
                        if (ret != null && ret.ret > -1) {
                            String originUrl = ret.getOriginalUrl();
                            if (!TextUtils.isEmpty(originUrl)) {
                                StringBuilder builder = new StringBuilder();
                                builder.append(originUrl).append("?w=").append(ret.width).append("&h=").append(ret.height);
                                originUrl = builder.toString();

                                String filePath = task.getFilePath();
                                if (!TextUtils.isEmpty(filePath)) {
                                    synchronized (MultiPicUploadTask.this) {
                                        urlCache.put(filePath, originUrl);
                                    }
                                }
                            }
                            // Completes the task even when no URL came back, so the watcher can
                            // still finish.
                            completeTaskOnce(task, true);
                        } else {
                            synchronized (MultiPicUploadTask.this) {
                                // A null outcome becomes an empty ImageUploadResult so the watcher
                                // sees a non-null failure.
                                result = (ret == null) ? new ImageUploadResult() : ret;
                                completeTaskOnce(task, false);
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Polls on a background thread until stopped; failure wins over success when both apply, and
     * setting stopped makes each run report once.
     */
    public final void dispatchNext() {
        stopped = false;
        ThreadUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                while (true) {
                    if (stopped) {
                        break;
                    }

                    synchronized (MultiPicUploadTask.this) {
                        if (result != null) {
                            notifyFailure(result);
                            stopped = true;
                            break;
                        } else if (isPendingEmpty()) {
                            notifySuccess();
                            stopped = true;
                            break;
                        }
                    }
                }
            }
        });
    }

    public final synchronized boolean isPendingEmpty() {
        return pendingTasks.size() == 0;
    }

    public final void notifyFailure(final ImageUploadResult result) {
        ThreadUtils.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                // Resets before the callback so the remaining tasks are cancelled and the callback
                // cannot fire twice.
                final UploadCallback<ImageUploadResult> cb = callback;
                reset();
                if (cb != null) {
                    // Without a network connection, the message is replaced by the localized
                    // network error text.
                    if (!NetworkUtils.isNetworkAvailable(RuntimeContext.getApplicationContext())) {
                        result.msg = RuntimeContext.getApplicationContext().getString(R.string.mut_network_error);
                    }
                    cb.onFailure(result);
                }
            }
        });
    }

    public final void notifySuccess() {
        ThreadUtils.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                final UploadCallback<ImageUploadResult> cb = callback;
                reset();
                if (cb != null) {
                    synchronized (MultiPicUploadTask.this) {
                        // The map is copied under the lock, so the callback gets a snapshot that
                        // worker threads cannot change.
                        cb.onSuccess(new HashMap<>(urlCache));
                    }
                }
            }
        });
    }

    /**
     * Upload endpoints; addPaths passes the chosen url to each new upload task.
     */
    public enum PicServer {
        NORMAL("http://upload.uploadhost.example/uploader_bi.php"),
        CDN("http://fileupload.uploadhost.example/fileupload"),
        CDN_TEST("http://upload.testhost.example/upload");

        private String url;

        private PicServer(String url) {
            this.url = url;
        }
    }

}
