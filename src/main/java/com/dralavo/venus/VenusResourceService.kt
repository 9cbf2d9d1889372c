package com.dralavo.venus

import android.content.Context
import androidx.annotation.Keep
import app.venus.VenusCallback
import app.venus.model.VenusModelBean
import androidx.annotation.UiThread
import java.util.HashMap

@Keep
interface VenusResourceService {

    @UiThread
    fun startLoad(version: String, vararg types: String?)

    @UiThread
    fun preLoad(version: String, vararg types: String?)

    //是否列表都下载成功了
    fun isHadLoadListSuccess(vararg types: String?): Boolean

    @UiThread
    fun init(context: Context)

    @UiThread
    fun onDestroy()

    @UiThread
    fun getVenusModelBean(type: String): VenusModelBean?

    @UiThread
    fun getVenusModelHadLoadList(vararg types: String?): HashMap<String, Array<String>>

    @UiThread
    fun getVenusModelHadLoad(type: String): Array<String>?

    @UiThread
    fun register(callback: VenusCallback?)

    @UiThread
    fun unRegister(callback: VenusCallback?)
}
