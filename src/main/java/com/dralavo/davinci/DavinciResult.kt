package com.dralavo.davinci

import java.io.Serializable

/**
 * resultPath is always set; srcPath may be null.
 */
data class DavinciResult(
    /** Davinci output content Path 输出视频/图片地址*/
    val resultPath: String,
    /** Davinci input thumb path 表面图地址*/
    val srcPath: String?
): Serializable
