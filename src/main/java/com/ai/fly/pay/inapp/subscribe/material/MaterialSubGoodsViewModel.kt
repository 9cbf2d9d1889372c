package com.ai.fly.pay.inapp.subscribe.material

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.cache.call.CallResult
import app.cache.call.CallViewModel
import app.cache.call.ResultCallback
import app.pay.subs.GoodsApi
import app.pay.subs.GpGoodsResponse
import app.pay.subs.GpGoodsResponse.GpGoods
import app.pay.subs.reportSubscribeResult
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.ai.fly.pay.inapp.subscribe.SubGoodsLoader
import app.log.Logger
import tv.athena.core.axis.Axis

class MaterialSubGoodsViewModel(application: Application) : CallViewModel(application) {

    private val gpGoodsApi: GoodsApi by lazy {
        val commonService = Axis.getService(CommonService::class.java)!!
        commonService.getRetrofit(ServerApiType.PHP).create(GoodsApi::class.java)
    }
    val materialLiveData = MutableLiveData<GpGoods>()

    //默认为-1
    private var sourceType = -1
    //默认为1
    private var pageIndex = 1

    /**
     * Call this before loadGoods, or the request goes out with the default -1.
     */
    fun setSourceType(sourceType:Int){
        this.sourceType = sourceType
    }

    /**
     * The preloaded goods from SubGoodsLoader take priority (the template's own, loaded when the
     * editor opened it, else the general ones), and no request is made when they exist. The fetch
     * only runs when neither is preloaded, and it uses whatever sourceType is set at that moment.
     */
    fun loadGoods() {
        // 优先使用预加载的订阅商品
        (SubGoodsLoader.preLoadLockGoods ?: SubGoodsLoader.preLoadSubGoods)?.let {
            Logger.log("SubGoods material getPreload")
            materialLiveData.value = it
        } ?: newCall(gpGoodsApi.fetchGoodsConfig(pageIndex, sourceType), object : ResultCallback<GpGoodsResponse> {

            override fun onCallback(p: CallResult<GpGoodsResponse>?) {
                // The result is reported before it is checked, so failed and empty responses are
                // reported too.
                reportSubscribeResult(p, "material_lock")
                val code = p?.data?.code ?: -1
                // A null result counts as code -1. A code of zero or less, or missing data, falls
                // back to emptyGoods, so materialLiveData always gets a value.
                if (code <= 0 || p?.data?.data == null) {
                    // 拉取订阅商品失败，使用默认值
                    Logger.log("SubGoods material setDefault")
                    setDefault()
                } else {
                    materialLiveData.value = p?.data?.data
                    Logger.log("SubGoods material get new")
                }
            }
        })
    }

    private fun setDefault() {
        materialLiveData.value = SubGoodsLoader.getEmptyGoods()
    }
}
