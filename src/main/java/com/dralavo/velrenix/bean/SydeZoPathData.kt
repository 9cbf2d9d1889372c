package com.dralavo.velrenix.bean

import java.io.Serializable

/**
 *  模板背景的path
 */
data class SydeZoPathData(
    val id:Int = 0,
    val path:String) : Serializable {

}
