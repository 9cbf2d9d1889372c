package com.obdelia.webview.api

import androidx.annotation.Keep
import app.web.callback.WebViewHost

/**
 * JS API模块接口
 * 实现这个接口来提供JS可以调用的API
 */
@Keep
interface IJsApiModule {
    
    /**
     * Empty marker interface. It declares no members, so implementing it adds nothing to satisfy.
     */
    interface JsApiMarker

    /**
     * 获取模块名称
     * @return 模块名称
     */
    fun moduleName(): String
    
    /**
     * 执行JS API调用
     * @param methodName 方法名
     * @param params JSON格式的参数
     * @param callback 异步回调
     * @return JSON格式的同步返回值
     */
    fun invoke(methodName: String, params: String, callback: JsApiCallback?, host: WebViewHost): String
    
    /**
     * 释放资源
     */
    fun release()

    /**
     * 异步回调接口
     */
    interface JsApiCallback {
        // Receives the result as a string, like the string that invoke returns.
        fun invokeCallback(result: String)
    }
}
