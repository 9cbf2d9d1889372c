package app.transfer.callback

/**
 * 下载观察者
 */
interface TransferObserver
