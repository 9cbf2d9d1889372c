/*
 * Singleton entry point that turns a URL and save path into an RxJava stream of FileInfo progress,
 * with the work done by a DownloadDispatcher. Streams are cached per URL in mDownloadingMap until
 * they complete, fail or are disposed, so a repeat call for the same URL gets the cached stream.
 * download() narrows that stream to the finished File.
 */
package com.yy.mobile.http.download;

import android.util.ArrayMap;

import com.yy.mobile.util.log.MLog;

import androidx.annotation.NonNull;

import io.reactivex.Observable;

import java.io.File;
import java.util.Collections;
import java.util.Map;

/**
 * Callback:
 * <br>    1. Observable<File>
 * <br>    2. Observable<FileInfo>
 */
public class DownloadMgr {

    public final static String TAG = "Downloader";
    public static final int DEFAULT_MAX_RUNNING_COUNT = 3;

    private DownloadDispatcher mDispatcher;

    private static DownloadMgr sINS = null;

    /**
     * Keyed by URL only; a repeat call with another savePath still gets the stream built for the
     * first path.
     */
    private Map<String, Observable<FileInfo>> mDownloadingMap = Collections.synchronizedMap(new ArrayMap<>());
    private static int sMaxDownloadingCount = DEFAULT_MAX_RUNNING_COUNT;

    private DownloadMgr() {
        // The dispatcher gets the cap current at construction; later changes reach it through
        // setMaxDownloadingCount.
        mDispatcher = new DownloadDispatcher(sMaxDownloadingCount);
        mDispatcher.setMaxDownloadCount(sMaxDownloadingCount);
    }

    private void onDownloadComplete(String url) throws Exception {
        mDownloadingMap.remove(url);
        MLog.info(TAG, "URL %s Download Complete", url);
    }

    private void onDownloadError(String url, Throwable e) throws Exception {
        Observable<FileInfo> fileInfoObservable = mDownloadingMap.remove(url);
    }

    private void onDownloadCanceled(String url) throws Exception {
        MLog.info(TAG, "URL %s Download Task Canceled!", url);
        mDownloadingMap.remove(url);
    }

    public static synchronized DownloadMgr getIns() {
        if (sINS == null) {
            sINS = new DownloadMgr();
        }
        return sINS;
    }

    /**
     * 设置默认的最大下载个数
     * {@link HttpDownloadSpeedMonitor#setMaxDefaultDownloadCount(int)}
     * @param defaultCount
     */
    public static void setDefaultMaxDownloadingCount(int defaultCount) {
        if (defaultCount < 1) {
            return;
        }
        HttpDownloadSpeedMonitor.INSTANCE.setMaxDefaultDownloadCount(defaultCount);
    }

    /**
     * 设置最大下载个数
     * @param max
     */
    public static void setMaxDownloadingCount(int max) {
        if (max < 1) {
            return;
        }
        // Stored statically so an instance created later picks it up; an existing instance is
        // updated at once.
        sMaxDownloadingCount = max;

        if (sINS != null) {
            sINS.mDispatcher.setMaxDownloadCount(max);
        }
    }

    /**
     * Download
     * @param url
     * @param savePath
     */
    public Observable<File> download(String url, String savePath) {
        // Progress events are dropped; only events marked done with a file pass through.
        return downloadWithProgress(url, savePath).filter(fileInfo ->{
                return fileInfo.mIsDone && fileInfo.mFile != null;
        }).map(fileInfo -> fileInfo.mFile);
    }

    public Observable<FileInfo> downloadWithProgress(String url, String savePath) {
        return downloadWithProgress(url, savePath, false);
    }

    /**
     * Progress
     * @param url
     * @param savePath
     * @param shareExist 当重复请求时是否复用
     */
    public Observable<FileInfo> downloadWithProgress(@NonNull String url, @NonNull String savePath, boolean shareExist) {
        Observable<FileInfo> observable = mDownloadingMap.get(url);
        if(observable == null){
            // Built cold: nothing starts until subscription, and each subscribe of an unshared
            // stream sends a new request to the dispatcher, which skips it while that URL is
            // active. The value 5 is passed as the retry count.
            observable = mDispatcher.download(url, savePath, 5)
                    .doOnComplete(() -> onDownloadComplete(url))
                    .doOnError(error -> onDownloadError(url, error))
                    .doOnDispose(() -> onDownloadCanceled(url));
            if (shareExist) {
                // share() lets concurrent subscribers use one upstream download.
                observable = observable.share(); //return a Observable Refs
            }
            mDownloadingMap.put(url, observable);
        }else{
            if (shareExist) {
                // Moves a waiting task for this URL to the front of the dispatcher's queue.
                mDispatcher.promoteDownloadTask(url);
            }
        }

        return observable;
    }

}
