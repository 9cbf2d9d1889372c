package app.transfer.callback

/**
 * 任务回调处理器
 */
interface TransferEvents {

    /**
     * anyResult is Boolean for states 1001/1003/1004, Int for 1005, String for 1006/1007.
     */
    object ListenerHolder

    /**
     * 传输状态改变会调用此方法
     * @param state 传输状态
     * @param anyResult Object 类型返回值，整合进度值，失败信息，成功数据等
     */
    fun onEvent(url: String, state: Int, anyResult: Any)
}
