/*
 * Carries the outcome of a Pro video upload: a result code plus the server code and message from
 * the temporary resource entry step. Because it extends Exception, the same object can be returned
 * on success or thrown on failure.
 */
package com.ai.material.pro.post.bean

/**
 * Pro视频上传结果
 *
 */
data class ProMaterialUploadResult(

        /**
         * 结果码
         */
        var resultCode: Int = 0,

        /**
         * 临时资源录入结果CODE
         */
        var tmpPostServerCode: Int = 0,

        /**
         * 临时资源录入结果message
         */
        var tmpPostServerMsg: String? = null
) : Exception() {

    /**
     * SUCCESS is the only positive code, and each failure has its own negative value.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ResultCode {
        companion object {
            /** 成功 */
            const val SUCCESS = 1

            /** 原始天空导出文件的本地地址缺失 */
            const val ERROR_PRO_SKY_MEDIA_LOCAL_PATH = -11

            /** 原始视频封面文件的本地地址缺失 */
            const val ERROR_PRO_VIDEO_COVER_PATH = -22

            /** 原始视频文件的本地地址缺失 */
            const val ERROR_PRO_VIDEO_PATH = -33

            /** 文件上传失败 */
            const val ERROR_FILE_UPLOAD = -44

            /** 其他未知错误 */
            const val ERROR_UNKNOWN = -55
        }
    }
}
