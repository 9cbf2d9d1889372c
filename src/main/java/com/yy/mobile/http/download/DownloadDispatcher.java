/*
 * Queues and runs file downloads with a cap on how many run at once. Each subscription to
 * download() builds a Downloader and passes it to addDownloadTask. That method skips it if the
 * same URL is already active, rejects it if another live task targets the same save file, and
 * otherwise starts it on the pool or parks it in the waiting deque. When a task's download()
 * returns, finishDownload frees its slot and tryDownload starts a waiting one. Both deques are
 * only touched under this dispatcher's lock.
 */
package com.yy.mobile.http.download;

import android.text.TextUtils;

import com.yy.mobile.http.OkhttpClientMgr;
import com.yy.mobile.util.log.MLog;

import androidx.annotation.Nullable;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.internal.Util;

import org.jetbrains.annotations.NotNull;

public class DownloadDispatcher implements IDispatcher {

    /**
     * Cap on concurrently running tasks; compared against mRuningDownloaders.size().
     */
    private int mMaxRunningTask;

    /**
     * Ready Downloading Task.
     */
    private final Deque<Downloader> mReadyDownloaders = new LinkedList<>();

    /**
     * Runing Downloading Task.
     */
    private final Deque<Downloader> mRuningDownloaders = new ArrayDeque<>();

    private OkHttpClient mHttpClient;

    public DownloadDispatcher(int maxDownloadCount) {
        mMaxRunningTask = maxDownloadCount;
        // The same cap is applied to the client's OkHttp dispatcher as its maximum number of
        // concurrent requests.
        mHttpClient = OkhttpClientMgr.getIns().getOkHttpClient(5);
        mHttpClient.dispatcher().setMaxRequests(mMaxRunningTask);
        MLog.info(DownloadMgr.TAG, "init Max Downloading Count: %s", mMaxRunningTask);
    }

    /**
     * Runs inside Observable.create, so this IllegalArgumentException and the one from
     * addDownloadTask reach the subscriber through onError rather than the caller.
     */
    private void startDownload(String url, String savePath, int retry, ObservableEmitter<FileInfo> emitter) throws Exception {
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)){
            throw new IllegalArgumentException("Url or savePath is Illegal!");
        }

        Downloader downloadTask = new Downloader(url, savePath, emitter, retry);
        addDownloadTask(downloadTask);
    }

    private synchronized void addDownloadTask(Downloader downloader){
        // A URL that is already waiting (now moved to the front) or running, and not cancelled, is
        // not queued again; this new Downloader is dropped.
        if(promoteDownloadTask(downloader.getUrl())){
            MLog.info(DownloadMgr.TAG, "Had Promote Task: " + downloader.getSaveFile().getName());
            MLog.warn(DownloadMgr.TAG, "Warning! Task " + downloader.getUrl() +
                    " is Downloading, This request will be ignore! if you want receive observable event , you can use share mode");
            return;
        }

        // Only reached for a URL that is not active; a live task writing the same file would
        // clash, so the request is rejected.
        if(checkExistSaveSameFileTask(downloader)){ //已经在下载同样保存文件的任务了 抛出异常
            throw new IllegalArgumentException(" Difference Url but SaveFile is same, Path: " + downloader.getSaveFile().getAbsolutePath());
        }

        // performDownload submits before the add, but the pool thread's finishDownload is
        // synchronized on this dispatcher and cannot remove the task until this method returns.
        if(mRuningDownloaders.size() < mMaxRunningTask){
            performDownload(downloader);
            mRuningDownloaders.add(downloader);
        } else {
            MLog.info(DownloadMgr.TAG, "Add waiting list! Task: " + downloader.getSaveFile().getName());
            // New waiting tasks go to the front and tryDownload takes from the front, so the most
            // recently queued task starts first.
            mReadyDownloaders.addFirst(downloader);
        }
    }

    private void runDownload(Downloader downloader) {
        downloader.download();
        finishDownload(downloader);
    }

    /**
     * 检测等待、正在 队列中是否已经存在了同样保存路径且未取消的任务
     * @param downloader
     * @return
     */
    private boolean checkExistSaveSameFileTask(Downloader downloader) {
        // Cancelled tasks are ignored, so a cancelled entry with the same path does not block a
        // new one.
        for (Downloader ready : mReadyDownloaders){
            if(downloader.getSaveFile().equals(ready.getSaveFile()) && !ready.isCanceled()) {
                return true;
            }
        }

        for (Downloader runing : mRuningDownloaders){
            if(downloader.getSaveFile().equals(runing.getSaveFile()) && !runing.isCanceled()) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    private ExecutorService executorService;
    private synchronized ExecutorService executorService() {
        if (executorService == null) {
            // With no core threads and a SynchronousQueue, each submit gets an idle or new
            // non-daemon thread at once; idle threads exit after 60 seconds, and the running cap
            // bounds concurrency.
            executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), Util.threadFactory("Download Dispatcher", false));
        }
        return executorService;
    }

    /**
     * 下载之后进行清理、并尝试下载
     * @param downloader
     */
    private synchronized void finishDownload(Downloader downloader) {
        // Freeing the slot first lets tryDownload see room for one waiting task.
        boolean remove = mRuningDownloaders.remove(downloader);
        MLog.info(DownloadMgr.TAG, "Finish Download: " + downloader.getSaveFile().getName() + " Remove " + remove);
        tryDownload();
    }

    /**
     * 提交Task到线程池执行
     * @param downloader
     */
    private void performDownload(Downloader downloader) {
        MLog.info(DownloadMgr.TAG, "Perform Download! Task: " + downloader.getSaveFile().getName());
        executorService().submit(() -> runDownload(downloader));

    }

    private synchronized void tryDownload(){
        // Starts at most one waiting task per call. A canceled head is removed, and the next
        // waiting task is tried in its place.
        if(mRuningDownloaders.size() < mMaxRunningTask && !mReadyDownloaders.isEmpty()){
            Downloader addTask = mReadyDownloaders.removeFirst();
            if(addTask.isCanceled()){
                MLog.info(DownloadMgr.TAG, "Had been Canceled! url:" + addTask.getSaveFile().getAbsolutePath());
                tryDownload();
                return ;
            }
            performDownload(addTask);
            mRuningDownloaders.add(addTask);
        }
    }

    @Override
    public Observable<FileInfo> download(@NotNull String url, @NotNull String savePath, int retry) {
        // Lazy: each subscription calls startDownload and builds its own Downloader, so
        // subscribing twice submits the URL twice.
        return Observable.create(emitter -> startDownload(url, savePath, retry, emitter));
    }

    /**
     * 提升下载优先级 如果当前任务不存在 返回false
     * @param url
     * @return
     */
    public synchronized boolean promoteDownloadTask(String url) {
        Downloader targe = null;
        for (Downloader task : mReadyDownloaders) {
            if (url.equals(task.getUrl())) {
                if(!task.isCanceled()){
                    targe = task;
                    break;
                }
            }
        }

        // A live waiting match is moved to the front of the deque, where tryDownload takes it
        // next.
        if(targe != null) {
            mReadyDownloaders.remove(targe);
            mReadyDownloaders.addFirst(targe);
            MLog.info(DownloadMgr.TAG, "Promote Task Success! Task: " + targe.getSaveFile().getName());
            return true; //当前任务存在
        }

        // A running match also counts as existing, so addDownloadTask treats it as a duplicate.
        for (Downloader task : mRuningDownloaders) {
            if (url.equals(task.getUrl())) {
                if(!task.isCanceled()){
                    MLog.info(DownloadMgr.TAG, "Is Downloading Not Need Promote again!: " + task.getSaveFile().getName());
                    return true; // 任务已经在下载了，不需要提升优先级
                }
            }
        }

        return false; //当前任务不存在
    }

    @Override
    public boolean changeDownloadTaskPriority(@NotNull String url, int priority) {
        return false;
    }

    @Override
    public void setMaxDownloadCount(int max) {
        mMaxRunningTask = max;
        MLog.info(DownloadMgr.TAG, "set Max Downloading Count: %s", max);
        // Applies the new cap right away, starting at most one waiting task if it now leaves room.
        tryDownload();
        mHttpClient.dispatcher().setMaxRequests(mMaxRunningTask);
    }

}
