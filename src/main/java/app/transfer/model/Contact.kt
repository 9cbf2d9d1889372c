/*
 * Mutable record of one transfer's url, status, success flag, earlier status, progress, message
 * and response text; every field has a default.
 */
package app.transfer.model

internal data class Contact(
    /**
     * 下载 url 地址
     */
    var url: String = "",
    /**
     * 任务状态
     */
    var status: Int = 0,

    /**
     * 是否下载成功
     */
    var isSuccessful: Boolean = false,

    /**
     * 非错误情况下历史状态记录
     */
    var oldStatus: Int? = null,

    /**
     * 任务进度
     */
    var progress: Int? = null,

    var msg: String? = null,

    /**
     * 解析回调返回的数据
     */
    var jsonString: String? = null
)
