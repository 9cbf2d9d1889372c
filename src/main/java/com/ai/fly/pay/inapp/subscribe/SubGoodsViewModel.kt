/*
 * Feeds subscription goods to observers through goodsLiveData. loadGoods posts the copy cached by
 * SubGoodsLoader when there is one, otherwise it fetches. A fetched response is posted only when
 * its code is positive and its payload present. In every other case the callback posts
 * createDefaultGoods' fallback, so each fetch callback ends with a post.
 */
package com.ai.fly.pay.inapp.subscribe

import android.app.Application
import app.pay.subs.GoodsApi
import app.pay.subs.GpGoodsResponse
import app.pay.subs.reportSubscribeResult
import app.cache.call.CallResult
import app.cache.call.CallViewModel
import app.cache.call.ResultCallback
import app.log.Logger
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import androidx.lifecycle.MutableLiveData
import tv.athena.core.axis.Axis

class SubGoodsViewModel(application: Application) : CallViewModel(application) {

    val goodsLiveData = MutableLiveData<GpGoodsResponse.GpGoods>()

    private val gpGoodsApi: GoodsApi by lazy {
        Axis.getService(CommonService::class.java)!!
            .getRetrofit(ServerApiType.PHP)
            .create(GoodsApi::class.java)
    }


    fun loadGoods() {
        val preloadGoods = SubGoodsLoader.preLoadSubGoods
        if (preloadGoods != null) {
            Logger.info("SubGoods getPreload")
            goodsLiveData.postValue(preloadGoods)
        } else {
            newCall(gpGoodsApi.fetchGoodsInfo(), object : ResultCallback<GpGoodsResponse> {
                override fun onCallback(data: CallResult<GpGoodsResponse>?) {
                    reportSubscribeResult(data, "biz_sub")
                    val code = data?.data?.code ?: -1
                    // The return exits onCallback and skips the default post below; a payload with
                    // a non-positive code falls through to it.
                    data?.data?.data?.let {
                        if (code > 0) {
                            goodsLiveData.postValue(it)
                            Logger.info("SubGoods get new")
                            return
                        }
                    }
                    Logger.info("SubGoods setDefault")
                    postDefaultGoods()
                }
            })
        }
    }

    /**
     * Posts the local fallback plans; loadGoods uses it for every failed fetch.
     */
    fun postDefaultGoods() {
        goodsLiveData.postValue(SubGoodsLoader.createDefaultGoods())
    }

}
