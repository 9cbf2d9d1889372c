/*
 * Static facade whose methods pass their arguments unchanged to the DownloadManager2 singleton.
 * Callers call init with a context first, and may call configureClient beforehand to supply the
 * OkHttpClient; otherwise the manager builds Retrofit from ApiClient's client on first use. The
 * key given to download or the batch methods is what cancel later looks up, so a download started
 * with a null key cannot be cancelled.
 */
package app.download;

import android.content.Context;

import androidx.annotation.NonNull;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.OkHttpClient;

/**
 * app启动必须，初始化库，并且传递application走                  init(Context)
 * 下载库的使用，DownloadApi.download(key, url, path, new DownloadListener2<DownloadResult2>();  下载网络
 * 取消 DownloadApi.cancel(key)
 */
public class DownloadApi {


    /**
     * 配置okhttpclient
     * @param client 配置文件
     */
    public static void configureClient(OkHttpClient client) {
        // Has no effect once Retrofit exists, whether built by an earlier call or by the first
        // download, and a null client is ignored.
        DownloadManager2.getInstance().buildRetrofit(client);
    }

    /**
     * 下载初始化，任何的下载都必须先初始化， 放到application里面处理
     */
    public static void init(Context context) {
        // Only the first call stores the application context and installs the Rx error handler;
        // later calls return early.
        DownloadManager2.getInstance().attachContext(context);
    }

    /**
     * 取消下载
     */
    public static void cancel(Object key) {
        DownloadManager2.getInstance().cancel(key);
    }
    /**
     * 下载一个文件到本地路径, 根据key来取消
     */
    public static void download(Object key, @NonNull final String url, @NonNull final String filePath,
                                 final DownloadListener2<DownloadResult2> listener) {
        DownloadManager2.getInstance().download(key, url, filePath, listener);
    }

    public static void downloadBatch(Object key, @NonNull List<String> urls, @NonNull List<String> locals,
                                final DownloadListener2<BatchResult> listener) {
        DownloadManager2.getInstance().batchDownload(key, urls, locals, listener);
    }

    /**
     * callbacks gets per-file events keyed by a Pair of url and local path, while listener gets
     * batch snapshots keyed by key.
     */
    public static void downloadBatchWithCallbacks(Object key, @NonNull List<String> urls, @NonNull List<String> locals,
                                final DownloadListener2<BatchResult> listener, DownloadListener2<DownloadResult2> callbacks) {
        DownloadManager2.getInstance().batchDownloadWithCallbacks(key, urls, locals, listener, callbacks);
    }

    /**
     * Errors reach the subscriber as onError instead of FAILURE results, and nothing is registered
     * for cancel.
     */
    public static Observable<DownloadResult2> downloadObservable(@NonNull String urlOrFilePath,
                                                                 @NonNull final String filePath) {
        return DownloadManager2.getInstance().createDownloadObservable(urlOrFilePath, filePath);
    }

    public static Observable<DownloadResult2> downloadLatest(@NonNull String urlOrFilePath,
                                                             @NonNull final String filePath) {
        return DownloadManager2.getInstance().downloadLatest(urlOrFilePath, filePath);
    }
}
