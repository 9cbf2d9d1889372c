/*
 * Notifies the implementer when a transfer task is added or removed.
 */
package app.transfer.callback

/**
 * 任务加入、移除时的回调
 */
interface QueueCallback {
    fun onTaskAdded()
    fun onTaskRemoved()
}
