package app.transfer.client

/**
 * 校验HTTP 响应数据
 */
object HttpStatusChecker {

    /**
     * 默认的校验是状态码在 【[200,299]】
     */
    fun isSuccessCode(code: Int): Boolean = code in (200..299)
}
