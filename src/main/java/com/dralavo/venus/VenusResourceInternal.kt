/*
 * Fetches the Venus model list from the PHP-type server API and tags every returned item with the
 * category list it came from. getVenusModelList builds the request Single and maps its result
 * through one shared mapper. The mapper changes the response in place and passes the same object
 * on, so subscribers see items whose type matches their list.
 */
package com.dralavo.venus

import app.core.net.BaseServiceProxy
import app.venus.VenusModelApi
import app.venus.model.VenusDataResponse
import com.ai.fly.base.repository.ServerApiType
import io.reactivex.Single
import io.reactivex.functions.Function
import tv.athena.annotation.ProguardKeepClass
import tv.athena.annotation.ServiceRegister

/**
 * 获取Venus素材数据
 */
@ProguardKeepClass
@ServiceRegister(serviceInterface = VenusResourceInternal::class)
class VenusResourceInternal : BaseServiceProxy() {

    /**
     * Created once when the service object is built, from the Retrofit instance for
     * ServerApiType.PHP.
     */
    private val venusResApi = getRetrofit(ServerApiType.PHP).create(VenusModelApi::class.java)

    fun getVenusModelList(venusVersion: String, whenToCall: String): Single<VenusDataResponse> {
        println("getVenusModelList $whenToCall")
        return venusResApi.getModelList(venusVersion, whenToCall)
            .map(VenusModelListMapper.instance)
    }

    class VenusModelListMapper : Function<VenusDataResponse, VenusDataResponse> {

        companion object {
            /**
             * The mapper holds no state, so one instance serves every request.
             */
            val instance = VenusModelListMapper()
        }

        // 给每类素材标记类型
        fun applyTagFilters(source: VenusDataResponse): VenusDataResponse {
            // A null data block or a null list is skipped and left unchanged; the tags for head2
            // and venus2 are headV2 and venusV2, not the field names.
            val data = source.data

            data?.clothes?.forEach {
                it.type = "clothes"
            }
            //头发
            data?.hair?.forEach {
                it.type = "hair"
            }
            data?.head?.forEach {
                it.type = "head"
            }
            //头
            data?.head2?.forEach {
                it.type = "headV2"
            }
            data?.segment?.forEach {
                it.type = "segment"
            }
            data?.segmentVideo?.forEach {
                it.type = "segmentVideo"
            }
            //天空
            data?.sky?.forEach {
                it.type = "sky"
            }
            data?.venus?.forEach {
                it.type = "venus"
            }
            data?.venus2?.forEach {
                it.type = "venusV2"
            }

            data?.catDog?.forEach {
                it.type = "catDog"
            }

            data?.comic?.forEach {
                it.type = "comic"
            }

            data?.cartoon?.forEach {
                it.type = "cartoon"
            }
            return source
        }

        override fun apply(o: VenusDataResponse): VenusDataResponse {
            applyTagFilters(o)
            return o
        }
    }
}
