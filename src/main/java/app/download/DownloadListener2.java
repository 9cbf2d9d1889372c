package app.download;

import io.reactivex.disposables.Disposable;

/**
 * 下载的监听器
 *
 * @param <T> 下载成功之后的返回
 */
public interface DownloadListener2<T> {

    /**
     * 一个任务订阅之后的回调，
     * 用来管理此订阅
     */
    default void onSubscribe(Object key, Disposable disposable) {}

    /**
     * 下载成功之后回调
     *
     * @param key    一个在取消下载的时候，用来取消使用的
     * @param result 下载之后的结果
     */
    void onSuccess(Object key, T result);

    /**
     * 下载的进度发生改变的时候回调
     *
     * @param key    一个在取消下载的时候，用来取消使用的
     * @param result 下载之后的结果
     */
    default void onLoading(Object key, T result) {}

    /**
     * 下载失败之后的回调
     *
     * @param key          一个在取消下载的时候，用来取消使用的
     * @param errorMessage 失败的结果
     */
    void onFailure(Object key, T errorMessage);

}
