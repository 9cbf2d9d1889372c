/*
 * Declares the five mvui report calls as Retrofit POSTs to the root path, each sending its request
 * struct as the body and naming the server operation through @ApiAction.
 */
package com.ai.fly.base.service;

import com.ai.fly.base.wup.VF.PushStatusReq;
import com.ai.fly.base.wup.VF.ReportVideoBrowseReq;
import com.ai.fly.base.wup.VF.ReportVideoDownloadReq;
import com.ai.fly.base.wup.VF.ReportVideoPlayReq;
import com.ai.fly.base.wup.VF.ShareVideoReq;

import app.sdk.wup.api.core.ApiAction;
import app.sdk.wup.api.core.ServiceName;

import io.reactivex.Observable;

import retrofit2.RetrofitInternalService;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Matches ReportServiceImpl.ReportServiceApi action for action, with the same mvui service name;
 * unlike the commui interface, it names no provider class. The share call uses action
 * reportShareVideo, which ReportService exposes as reportVideoShare.
 */
@RetrofitInternalService
public  interface  ReportServiceApi_Internal{
    /**
     * 上报片段播放时长
     */
    @ApiAction("reportVideoPlay")
    @ServiceName("mvui")
    @POST("/")
    Observable<Integer> reportVideoPlay(@Body ReportVideoPlayReq param0);


    /**
     * 批量浏览上报接口
     */
    @ApiAction("reportVideoBrowse")
    @ServiceName("mvui")
    @POST("/")
    Observable<Integer> reportVideoBrowse(@Body ReportVideoBrowseReq param0);


    /**
     * 视频下载上报
     */
    @ApiAction("reportVideoDownload")
    @ServiceName("mvui")
    @POST("/")
    Observable<Integer> reportVideoDownload(@Body ReportVideoDownloadReq param0);


    /**
     * 分享素材
     */
    @ApiAction("reportShareVideo")
    @ServiceName("mvui")
    @POST("/")
    Observable<Integer> reportShareVideo(@Body ShareVideoReq param0);


    /**
     * 上报推送状态
     */
    @ApiAction("reportPushStatus")
    @ServiceName("mvui")
    @POST("/")
    Observable<Integer> reportPushStatus(@Body PushStatusReq param0);
}
