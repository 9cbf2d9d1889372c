/*
 * Defines the callbacks for an export: preparation, integer progress, success with the output
 * file, failure with a code and message, and cancellation.
 */
package app.lyric.constants

import java.io.File

interface ExportCallback {
    /** 导出前的准备*/
    fun onPreExport()

    /** 导出进度*/
    fun onProgress(progress: Int)

    /** 成功回调，返回导出的文件**/
    fun onSuccess(file: File)

    /** 导出失败*/
    fun onError(code: Int, message: String)

    /** 取消导出*/
    fun onCancelExport()
}
