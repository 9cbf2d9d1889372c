package app.template.download

/**
 * 组件下载回调
 */
 interface DownloadCallback<T> {

    /**
     * 开始下载回调
     */
     fun onStart(tag: Any?, data: T?)

    /**
     * 下载进度回调
     */
     fun onLoading(tag: Any?, data: T?, progress: Float)

    /**
     * 下载成功回调
     */
      fun onSuccess(tag: Any?, data: T?)

    /**
     * 下载失败回调
     */
     fun onFailure(tag: Any?, data: T?, error: Throwable?)
}
