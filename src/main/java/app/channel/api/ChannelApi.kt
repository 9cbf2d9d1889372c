package app.channel.api

import com.obdelia.luluchatchannel.module.bean.ChResult
import com.obdelia.luluchatchannel.module.bean.VideoBean
import com.obdelia.luluchatchannel.module.bean.VideoListRsp
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * Mirrors ChannelApiImpl.TheService without HTTP annotations. ChannelApiManager gets its instance
 * from ChannelManager.getService, so any implementation can be supplied. Each method returns an
 * unstarted Call.
 */
interface ChannelApi {

    /**
     * 获取视频数据
     *
     * @param version 服务接口规则版本
     * @param agent 用户代理
     * @param id 视频id
     * @param country 国家id
     */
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
    fun fetchVideoList(
        @Header("version") version: String,
        @Header("User-Agent") agent: String,
        @Query("nextid") nextId: Int,
        @Query("topid") topId: Long,
        @Query("country") country: String,
    ): Call<ChResult<VideoListRsp>>

}
