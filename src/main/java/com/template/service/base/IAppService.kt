package com.template.service.base

import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming this interface or its methods.
 */
@Keep
interface IAppService {

    fun appName():String//应用名称

    fun pkgName():String//应用包名

    fun isBiugolite():Boolean//是否是极速版 true是极速版 反之正式版
    fun getCountry():String
}
