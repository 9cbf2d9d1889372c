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

    /**
     * Error codes handed to IFileTransferCallback.onFailure.
     */
    object TransferErrors {
        /** The transfer process could not create the task. */
        fun transferFail(): Int = -1

        /** The download or upload failed (network, HTTP status, file). */
        fun taskFailed(): Int = -2

        /** The transfer process was lost while the task ran. */
        fun timeOut(): Int = -3
    }

}
