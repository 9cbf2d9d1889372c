/*
 * Load outcome callbacks: success, plain failure, or a coded error.
 */
package ad.core

/**
 * 广告加载状态回调
 */
interface AdLoadListener {
    fun onLoaded()
    fun onFailed()
    fun onError(code: Int, message: String)
}
