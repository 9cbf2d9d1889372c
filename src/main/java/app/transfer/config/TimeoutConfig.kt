package app.transfer.config

/**
 * 传输服务超时时间配置
 */
object TimeoutConfig {

    /**
     * 超时时间
     */
    val timeout: Int = 3000
}
