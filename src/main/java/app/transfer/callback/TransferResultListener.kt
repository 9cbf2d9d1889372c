package app.transfer.callback

/**
 * 任务回调接口
 */
interface TransferResultListener {

    /**
     * 任务当前进度
     * @param progress 任务当前进度
     */
    fun onProgress(url: String, progress: Int)


    /**
     * 任务(下载/上传)失败回调
     * @param error 下载异常需要返回的错误信息
     */
    fun onError(url: String, error: String)


    /**
     * 下载完成后的数据结果
     * @param response 任务成功返回值
     */
    fun onSuccess(url: String, response: String)

}
