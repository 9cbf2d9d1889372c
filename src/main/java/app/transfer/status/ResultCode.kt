package app.transfer.status

/**
 * 下载状态
 */
object ResultCode
{
    /**
     * 文件下载成功
     */
    val success = 0

    /**
     * 文件下载重试
     */
    val retry = 1

    /**
     * 文件下载失败
     */
    val failed = 2

}
