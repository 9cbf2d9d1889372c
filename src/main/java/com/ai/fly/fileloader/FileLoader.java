/*
 * Validates file download and upload requests and hands the valid ones to a LoadingEngine as
 * DownloadTask or UploadTask objects. One main-looper Handler and one OkHttpClient are built once
 * and shared by the engine and every task. Invalid input never reaches the engine: it is reported
 * through loadFailed, which posts the failure to the main thread or calls it directly, as the
 * caller chooses. Downloads use the url as their key and uploads use the file path, including in
 * failure callbacks.
 */
package com.ai.fly.fileloader;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ai.fly.R;
import com.dralavo.commonutil.system.RuntimeContext;
import com.yy.mobile.http.OkhttpClientMgr;

import app.fly.module.fileloader.DownloadTask;
import app.fly.module.fileloader.FileLoadCallback;
import app.fly.module.fileloader.LoadingEngine;
import app.fly.module.fileloader.UploadTask;
import lib.common.base.res.ResourceHelper;
import app.log.Logger;

import java.io.File;
import java.util.HashMap;

import okhttp3.OkHttpClient;

/**
 * The single enum constant makes this a singleton, so the constructor runs once and every caller
 * shares its handler, engine and client.
 */
public enum FileLoader {

    instance;

    /**
     * Bound to the main looper, so anything posted through it reaches callbacks on the UI thread.
     */
    private Handler mHandler;

    private LoadingEngine mLoadingEngine;

    private OkHttpClient mHttpClient;

    public static final String FILE_LOADER_TAG = "FileLoader";

    /**
     * Both log helpers tag output with FILE_LOADER_TAG so loader messages can be filtered
     * together.
     */
    public static void log(Object object) {
        Logger.info(FILE_LOADER_TAG, object);
    }

    public static void error(Object object) {
        Logger.error(FILE_LOADER_TAG, object);
    }

    FileLoader() {
        // The handler must exist before the engine, which receives it.
        mHandler = new Handler(Looper.getMainLooper());
        mLoadingEngine = new LoadingEngine(mHandler);
        mHttpClient = OkhttpClientMgr.getIns().getOkHttpClient(6);
    }

    /**
     * A null callback is silently ignored on either path; without a handler the failure is
     * delivered on the calling thread even when main-thread delivery was requested.
     */
    private void loadFailed(final String key, final String message, boolean callOnMainThread, final FileLoadCallback callback) {
        if (callOnMainThread && mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailure(key, message);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onFailure(key, message);
            }
        }
    }

    /**
     * 取消对应的task
     *
     * @param url
     */
    public void cancel(final String url) {
        // Downloads are keyed by url and uploads by file path, as their callbacks are; cancel,
        // getCurrentProg and isLoading look up by that key.
        mLoadingEngine.cancel(url);
    }

    /**
     * 下载文件
     *
     * @param filePath         文件本地路径
     * @param url              文件url
     * @param callback         回调
     */
    public void downloadFile(final String filePath, final String url, final FileLoadCallback callback) {
        // Defaults: skipIfExists is false, so an existing file is downloaded again, and callbacks
        // go to the main thread.
        downloadFile(filePath, url, false, true, callback);
    }


    /**
     * 下载文件
     *
     * @param filePath         文件本地路径
     * @param url              文件url
     * @param skipIfExists     文件已存在时，是否直接回调成功
     * @param callOnMainThread 回调是否在主线程
     * @param callback         回调
     */
    public void downloadFile(final String filePath, final String url, boolean skipIfExists, final boolean callOnMainThread, final FileLoadCallback callback) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http") || TextUtils.isEmpty(filePath)) {
            loadFailed(url, ResourceHelper.getString(R.string.str_error_for_file_path), callOnMainThread, callback);
            return;
        }

        File file = new File(filePath);
        // Only existence is checked; when it holds, success is reported with the url and path and
        // no network request is made.
        if (skipIfExists && file.exists()) {
            if (callback != null) {
                if (callOnMainThread && mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(url, filePath);
                        }
                    });
                } else {
                    callback.onSuccess(url, filePath);
                }
            }
            return;
        }
        // Each task gets the shared client, engine and handler, plus the caller's thread choice
        // and callback.
        mLoadingEngine.submit(new DownloadTask(mHttpClient, mLoadingEngine, mHandler, filePath, url, callOnMainThread, callback));
    }

    public void uploadFile(String filePath, String url, boolean callOnMainThread, FileLoadCallback callback) {
        // Uploads without extra form parameters pass null params.
        uploadFile(filePath, url, null, callOnMainThread, callback);
    }

    /**
     * 上传文件
     *
     * @param filePath
     * @param url
     * @param params
     * @param callOnMainThread 回调是否在主线程
     * @param callback
     */
    public void uploadFile(String filePath, String url, HashMap<String, String> params, boolean callOnMainThread, FileLoadCallback callback) {
        // Unlike downloads, the failure key here is the file path, which matches the key uploads
        // are tracked by.
        if (TextUtils.isEmpty(url) || filePath.trim().equals("") || !url.startsWith("http")) {
            loadFailed(filePath, RuntimeContext.getContext().getString(R.string.str_error_for_file_path), callOnMainThread, callback);
            return;
        }
        File file = new File(filePath);
        // A missing local file fails before any task is created.
        if (!file.exists()) {
            loadFailed(filePath, ResourceHelper.getString(R.string.str_error_for_file_no_exist), callOnMainThread, callback);
            return;
        }
        mLoadingEngine.submit(new UploadTask(mHttpClient, mLoadingEngine, mHandler, filePath, url, params, callOnMainThread, callback));
    }

    /**
     * 获取当前进度
     *
     * @return 进度值
     */
    public int getCurrentProg(final String url) {
        // Looks progress up by the same key the task was tracked under: the url for downloads, the
        // path for uploads.
        return mLoadingEngine.getProgress(url);
    }

    public boolean isLoading(final String url) {
        return mLoadingEngine.isLoading(url);
    }
}
