/*
 * Implements ChannelApi by forwarding each method to a Retrofit proxy of the nested TheService
 * interface, which holds the HTTP GET paths. Both methods return the Retrofit Call without
 * enqueuing it, so the caller decides when and how the request runs. The proxy comes from the
 * shared RetrofitClient.defaultRetrofit, so its base URL, timeouts and Gson converter apply to
 * every request.
 */
package app.channel.api

import com.obdelia.luluchatchannel.module.bean.ChResult
import com.obdelia.luluchatchannel.module.bean.VideoBean
import com.obdelia.luluchatchannel.module.bean.VideoListRsp
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

class ChannelApiImpl : ChannelApi {


    /**
     * Created once per instance. The first access to RetrofitClient runs its initializer, which
     * fixes the base URL from the option and system property present at that moment.
     */
    private val service = RetrofitClient.defaultRetrofit.create(TheService::class.java)

    /**
     * Arguments pass through unchanged. Version and agent go out as headers, and id and country go
     * out as query parameters, as the annotations on TheService declare.
     */
    override fun fetchVideo(
        version: String,
        agent: String,
        id: Long,
        country: String
    ) = service.fetchVideo(version, agent, id, country)

    /**
     * The nextId and topId values are sent as the nextid and topid query parameters.
     */
    override fun fetchVideoList(
        version: String,
        agent: String,
        nextId: Int,
        topId: Long,
        country: String,
    ) = service.fetchVideoList(version, agent, nextId, topId, country)

    /**
     * 接口声明 interface
     */
    interface TheService {

        /**
         * 获取视频数据
         *
         * @param version 服务接口规则版本
         * @param agent 用户代理
         * @param id 视频id
         * @param country 国家id
         */
        @GET("agw/zcomm/referralfeed/v1/feed")
        fun fetchVideo(
            @Header("version") version: String,
            @Header("User-Agent") agent: String,
            @Query("id") id: Long,
            @Query("country") country: String
        ): Call<ChResult<VideoBean>>

        /**
         * 获取视频列表
         *
         * @param version 服务接口规则版本
         * @param agent 用户代理
         * @param nextId 此接口对应的下一个唯一标识
         * @param topId 顶部标识
         * @param country 国家id
         */
        @GET("agw/zcomm/referralfeed/v1/feedlist")
        fun fetchVideoList(
            @Header("version") version: String,
            @Header("User-Agent") agent: String,
            @Query("nextid") nextId: Int,
            @Query("topid") topId: Long,
            @Query("country") country: String,
        ): Call<ChResult<VideoListRsp>>

    }
}
