package app.resourceselector.download

/**
 * 下载的监听回调
 */
interface DownloadListener2<T> {

    /**
     * 下载成功
     */
    fun onSuccess(tag: Any?, t: T?)

    /**
     * 下载失败
     */
    fun onFailure(tag: Any?, t: T?, throwable: Throwable?)

    /**
     * 当前下载进度
     */
    fun onLoading(tag: Any?, t: T?)
}
