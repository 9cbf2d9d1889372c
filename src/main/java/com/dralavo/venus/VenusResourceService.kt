package com.dralavo.venus

import android.content.Context
import androidx.annotation.Keep
import app.venus.VenusCallback
import app.venus.model.VenusModelBean
import d.b.x0
import java.util.HashMap

@Keep
interface VenusResourceService {

    @x0
    fun startLoad(version: String, vararg types: String?)

    @x0
    fun preLoad(version: String, vararg types: String?)

    //是否列表都下载成功了
    fun isHadLoadListSuccess(vararg types: String?): Boolean

    @x0
    fun init(context: Context)

    @x0
    fun onDestroy()

    @x0
    fun getVenusModelBean(type: String): VenusModelBean?

    @x0
    fun getVenusModelHadLoadList(vararg types: String?): HashMap<String, Array<String>>

    @x0
    fun getVenusModelHadLoad(type: String): Array<String>?

    @x0
    fun register(callback: VenusCallback?)

    @x0
    fun unRegister(callback: VenusCallback?)
}
