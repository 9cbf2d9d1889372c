/*
 * Loads one page of the material list through the home service and posts it to materialListResult.
 * The requested page number is written into the inner response data, so observers know which page
 * arrived.
 */
package com.ai.material.pro.ui.home

import androidx.lifecycle.MutableLiveData
import app.arch.result.FetchResult2
import app.cache.call.CallResult
import app.cache.call.CallViewModelLite
import app.cache.call.ResultCallback
import com.ai.fly.material.home.bean.GetMaterialListRsp
import tv.athena.core.axis.Axis

class ProMaterialHomeViewModel : CallViewModelLite() {

    private val mHomeService =
        Axis.getService(ProMaterialHomeService::class.java) as ProProMaterialHomeServiceImpl
    @JvmField
    val materialListResult = MutableLiveData<FetchResult2<GetMaterialListRsp>>()

    fun loadData(page: Int) {

        newCall(mHomeService.getMaterialList(page), object : ResultCallback<FetchResult2<GetMaterialListRsp>>{
            override fun onCallback(result: CallResult<FetchResult2<GetMaterialListRsp>>) {
                // A result with null data is dropped, so observers get nothing for that call;
                // postValue lets the callback run off the main thread.
                if (result.data != null) {
                    (result.data?.data?.data)?.let {
                        it.page = page
                    }
                    materialListResult.postValue(result.data)
                }
            }
        })
    }


    override fun onCleared() {
        super.onCleared()
    }
}
