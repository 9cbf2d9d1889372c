package app.transfer.config

/**
 * 传输服务超时时间配置
 */
object TimeoutConfig {

    /**
     * 超时时间
     */
    val timeout: Int = 3000

    /**
     * Codes of the messages between the two processes. CONNECT: the transfer process's heartbeat,
     * sent under the timeout code.
     */
    object TransferCodes {
        fun CONNECT(): Int = timeout
    }
}
