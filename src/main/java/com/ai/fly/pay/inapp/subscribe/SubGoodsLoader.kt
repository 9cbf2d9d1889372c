/*
 * Caches subscription goods fetched ahead of time in one shared object, so later screens can show
 * them without waiting on a request. preloadSubGoods and loadGoodsPage start requests through
 * newCall. PreLoadSubCallback and PreLoadLockCallback report each result, then store it in
 * preLoadSubGoods or preLoadLockGoods, or store null when the response is unusable.
 * createDefaultGoods builds a local two-plan fallback whose SKUs depend on which app package is
 * running. onCleared, also reached through reset, empties both caches.
 */
package com.ai.fly.pay.inapp.subscribe

import app.pay.subs.GoodsApi
import app.pay.subs.GpGoodsResponse
import app.pay.subs.reportSubscribeResult
import app.cache.call.CallResult
import app.cache.call.CallViewModelLite
import app.cache.call.ResultCallback
import app.log.Logger
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.ai.fly.pay.R
import com.bi.basesdk.AppService
import com.bi.basesdk.pojo.MoreInfo
import com.dralavo.commonutil.system.RuntimeContext
import tv.athena.core.axis.Axis

object SubGoodsLoader : CallViewModelLite() {

    /**
     * Created on first use; the !! throws if no CommonService is registered at that moment, so the
     * first request fails with it.
     */
    private val gpGoodsApi: GoodsApi by lazy {
        Axis.getService(CommonService::class.java)!!
            .getRetrofit(ServerApiType.PHP)
            .create(GoodsApi::class.java)
    }

    /**
     * Written only by PreLoadSubCallback and cleared by onCleared. Null means not fetched yet,
     * fetch failed, or cleared, and SubGoodsViewModel then fetches for itself.
     */
    var preLoadSubGoods: GpGoodsResponse.GpGoods? = null
        private set

    /**
     * Filled only by PreLoadLockCallback, so it holds the result of the latest loadGoodsPage
     * request.
     */
    var preLoadLockGoods: GpGoodsResponse.GpGoods? = null
        private set

    /**
     * Always returns an object despite the nullable type; only its texts can be null, when
     * RuntimeContext has no context. The first plan uses getMonthSku, the second getYearSku.
     */
    fun createDefaultGoods(): GpGoodsResponse.GpGoods? {
        return GpGoodsResponse.GpGoods().apply {
            val payConf = arrayListOf<MoreInfo>()
            payConf.add(MoreInfo().apply {
                this.sku = getMonthSku()
                this.desc = RuntimeContext.getContext()?.getString(R.string.pay_default_desc)
                this.detailDesc = RuntimeContext.getContext()?.getString(R.string.pay_default_detail_desc_week)
            })
            payConf.add(MoreInfo().apply {
                this.sku = getYearSku()
                this.desc = RuntimeContext.getContext()?.getString(R.string.pay_default_desc)
                this.detailDesc = RuntimeContext.getContext()?.getString(R.string.pay_default_detail_desc_year)
                this.discount = 58
            })
            this.payConf = payConf
        }
    }

    /**
     * Checks package flags in the order Noizz, IFly, VFly and returns the first match. With no
     * AppService registered every check is false, so the last string is returned; getYearSku
     * follows the same order.
     */
    fun getMonthSku(): String {
        if (Axis.getService(AppService::class.java)?.isNoizzPkg() == true) {
            return "nz_sub_doudi_1week"
        }

        if (Axis.getService(AppService::class.java)?.isIFlyPkg() == true) {
            return "ifly_sub_doudi_1week"
        }

        if (Axis.getService(AppService::class.java)?.isVFlyPkg() == true) {
            return "sub_doudi_one_week"
        }
        if (Axis.getService(AppService::class.java)?.isMvBitPkg() == true) {
            // MvBit falls back to the default sku
        }
        return "vmater_sub_doudi_1month1"
    }

    fun getYearSku(): String {
        if (Axis.getService(AppService::class.java)?.isNoizzPkg() == true) {
            return "nz_sub_doudi_1year"
        }

        if (Axis.getService(AppService::class.java)?.isIFlyPkg() == true) {
            return "ifly_sub_doudi_1year"
        }

        if (Axis.getService(AppService::class.java)?.isVFlyPkg() == true) {
            return "sub_doudi_1year"
        }
        if (Axis.getService(AppService::class.java)?.isMvBitPkg() == true) {
            // MvBit falls back to the default sku
        }
        return "vmaster_sub_doudi_1year1"
    }


    /**
     * Used as the failure value by both callbacks, so a failed fetch overwrites any earlier goods
     * with null.
     */
    fun getEmptyGoods(): GpGoodsResponse.GpGoods? = null

    object PreLoadSubCallback : ResultCallback<GpGoodsResponse> {
        override fun onCallback(data: CallResult<GpGoodsResponse>?) {
            reportSubscribeResult(data, "biz_sub")
            val code = data?.data?.code ?: -1
            if (code > 0 && data?.data?.data != null) {
                Logger.info("SubGoodsLoader preLoadSubGoods")
                preLoadSubGoods = data.data?.data
            } else {
                preLoadSubGoods = getEmptyGoods()
            }

        }

    }

    object PreLoadLockCallback : ResultCallback<GpGoodsResponse> {
        override fun onCallback(data: CallResult<GpGoodsResponse>?) {
            reportSubscribeResult(data, "material_lock")
            val code = data?.data?.code ?: -1
            if (code > 0 && data?.data?.data != null) {
                Logger.info("SubGoodsLoader preLoadMaterialSubLockGoods")
                preLoadLockGoods = data.data?.data
            } else {
                preLoadLockGoods = getEmptyGoods()
            }
        }
    }

    /**
     * Scene and type go straight to fetchGoodsConfig; the result lands in preLoadLockGoods, not
     * preLoadSubGoods.
     */
    fun loadGoodsPage(payScene: Int, payType: Int) {
        newCall(gpGoodsApi.fetchGoodsConfig(payScene, payType), PreLoadLockCallback)
    }

    fun preloadSubGoods() {
        newCall(gpGoodsApi.fetchGoodsInfo(), PreLoadSubCallback)
    }

    override fun onCleared() {
        super.onCleared()
        preLoadSubGoods = null
        preLoadLockGoods = null
    }

    fun reset() {
        onCleared()
    }
}
