/*
 * Extra hooks a holder exposes: an optional camera resource item, a position notice, back-press
 * interception returning whether it is consumed, and restart.
 */
package com.yy.bimodule.resourceselector.resource

import androidx.annotation.Keep

import com.yy.bimodule.resourceselector.resource.loader.LocalResource

@Keep
interface FragmentExHolder {
    // 拍照
    fun getCameraResItem(): LocalResource?
    fun resNoExitForMove(position: Int)
    // 返回按钮是否拦截
    fun onBackPressed(): Boolean
    fun onRestart()
}
