package app.transfer.status

/**
 * 任务状态
 */
object TaskStatus
{
    /**
     * 待执行
     */
    val pending: Int = 1

    /**
     * 执行中
     */
    val downloading: Int = 2

    /**
     * 已暂停
     *
     */
    val paused: Int = 3

    /**
     * 已完成
     */
    val completed = 4

}
