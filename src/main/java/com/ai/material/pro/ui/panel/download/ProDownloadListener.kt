/*
 * Download callbacks with empty default bodies, so implementers override only the events they
 * need.
 */
package com.ai.material.pro.ui.panel.download

interface ProDownloadListener<T> {
    fun onStart(type:Any?,extData:T?){}
    fun onSuccess(type:Any?,extData:T?){}
    fun onLoading(type:Any?,extData:T?,progress:Float){}
    fun onFailure(type:Any?,extData:T?,e:Throwable?){}
}
