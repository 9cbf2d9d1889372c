package com.bi.musicstorewrapper;

import com.bi.musicstore.music.ZCOMM.MusicListReq;
import com.bi.musicstore.music.ZCOMM.MusicListRsp;
import com.bi.musicstore.music.ZCOMM.MusicMenuReq;
import com.bi.musicstore.music.ZCOMM.MusicMenuRsp;
import com.bi.musicstore.music.ZCOMM.PostMusicReq;
import com.bi.musicstore.music.ZCOMM.PostMusicRsp;
import com.bi.musicstore.music.ZCOMM.SearchMusicReq;
import com.bi.musicstore.music.ZCOMM.SearchMusicRsp;

import app.sdk.wup.api.core.ApiAction;
import app.sdk.wup.api.core.ApiGroup;
import app.sdk.wup.api.core.ServiceName;
import app.sdk.wup.api.core.ResponseWrapper;

import app.server.config.MusicStoreConfig;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.RetrofitInternalService;
import retrofit2.http.Body;
import retrofit2.http.POST;

@RetrofitInternalService
public interface MusicServerApi_Internal {

    /**
     * Shares the getMusicList action with the next method; only the return type differs, a Call
     * here and an Observable below.
     */
    @POST("/")
    @ApiAction("getMusicList")
    @ApiGroup(MusicStoreConfig.class)
    @ServiceName("commui")
    Call<ResponseWrapper<MusicListRsp>> getMusicList(@Body MusicListReq req);

    @POST("/")
    @ApiAction("getMusicList")
    @ApiGroup(MusicStoreConfig.class)
    @ServiceName("commui")
    Observable<ResponseWrapper<MusicListRsp>> getMusicListRx(@Body MusicListReq req);

    /**
     * postMusic and searchMusic have no Observable form, matching MusicServerApi.
     */
    @POST("/")
    @ApiAction("postMusic")
    @ApiGroup(MusicStoreConfig.class)
    @ServiceName("commui")
    Call<ResponseWrapper<PostMusicRsp>> postMusic(@Body PostMusicReq req);

    @POST("/")
    @ApiAction("searchMusic")
    @ApiGroup(MusicStoreConfig.class)
    @ServiceName("commui")
    Call<ResponseWrapper<SearchMusicRsp>> searchMusic(@Body SearchMusicReq req);

    @POST("/")
    @ApiAction("getMusicMenu")
    @ApiGroup(MusicStoreConfig.class)
    @ServiceName("commui")
    Call<ResponseWrapper<MusicMenuRsp>> getMusicMenu(@Body MusicMenuReq req);

    /**
     * Keep its annotations in step with the Call form of getMusicMenu above, since both target the
     * same action.
     */
    @POST("/")
    @ApiAction("getMusicMenu")
    @ApiGroup(MusicStoreConfig.class)
    @ServiceName("commui")
    Observable<ResponseWrapper<MusicMenuRsp>> getMusicMenuRx(@Body MusicMenuReq req);
}
