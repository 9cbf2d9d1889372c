package app.debug

/**
 * 调试客户端回调事件。事件码：0 未连接，1 已连接，2 连接中，3 收到指令。
 */
data class OfDebugEvent(val event: Int) {
    /**
     * The client sets this only with event code 3. Otherwise it stays null.
     */
    var command: OfDebugCmd? = null
}
