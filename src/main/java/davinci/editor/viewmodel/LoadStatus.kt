package davinci.editor.viewmodel

/**
 *
 * @param status 加载状态，0=成功，1=失败，2=加载中
 * @param code 错误代码
 * @param message 错误消息
 * @param totalPage 总页数
 */
data class LoadStatus(val status: Int, val code: Int = 0, val message: String? = null,
                      val totalPage: Int = 0) {

    /**
     * Values for status. FAIL entries carry code and message; SUCCESS may carry totalPage.
     */
    companion object {
        const val SUCCESS = 0
        const val FAIL = 1
        const val LOADING = 2
    }
}
