package com.ai.fly.video.bean

import androidx.annotation.Keep

/**
 * All fields have defaults, so a no-arg constructor exists and absent fields keep these values.
 */
@Keep
data class Setting(
    val mandatoryUse264: String = "0",//string: 是否强制使用h264测试 1：开启，0：关闭
    var uploadNormalVideoLog: Boolean = false,//boolean: 是否上传正常日志 true：开启， false：关闭（目前服务器没提供时返回 false）
    var uploadErrorVideoLog: Boolean = false,//boolean: 是否上传错误日志 true：开启， false：关闭（目前服务器没提供时返回 false）
    var uploadNormalVideoLogFireBase: Boolean = true,//boolean: 是否上传FireBase正常日志 true：开启， false：关闭
    var uploadErrorVideoLogFireBase: Boolean = true//boolean: 是否上传FireBase错误日志日志 true：开启， false：关闭
)
