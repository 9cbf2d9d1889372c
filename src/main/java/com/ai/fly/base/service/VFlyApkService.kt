package com.ai.fly.base.service

import androidx.annotation.Keep

/**
 *@function 提供的功能：获取Apk本地路径的接口
 */
@Keep
interface VFlyApkService {

    /**
     * 返回Apk本地路径，如果没有将返回null
     */
    fun fetchApkPath(): String?

    /**
     * 异步提取Apk的路径
     */
    fun asyncFetchApkPath()


}
