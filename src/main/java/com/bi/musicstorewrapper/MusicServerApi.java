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
import retrofit2.RetrofitService;
import retrofit2.http.Body;

@ApiGroup(MusicStoreConfig.class)
@ServiceName("commui")
@RetrofitService
public interface MusicServerApi {

    @ApiAction("getMusicList")
    Call<ResponseWrapper<MusicListRsp>> getMusicList(@Body MusicListReq req);

    /**
     * The same getMusicList action as above, returned as an Observable for use in reactive chains
     * instead of a Call.
     */
    @ApiAction("getMusicList")
    Observable<ResponseWrapper<MusicListRsp>> getMusicListRx(@Body MusicListReq req);

    @ApiAction("postMusic")
    Call<ResponseWrapper<PostMusicRsp>> postMusic(@Body PostMusicReq req);

    @ApiAction("searchMusic")
    Call<ResponseWrapper<SearchMusicRsp>> searchMusic(@Body SearchMusicReq req);

    @ApiAction("getMusicMenu")
    Call<ResponseWrapper<MusicMenuRsp>> getMusicMenu(@Body MusicMenuReq req);

    /**
     * An Observable twin of getMusicMenu that sends the same action with the same request type.
     */
    @ApiAction("getMusicMenu")
    Observable<ResponseWrapper<MusicMenuRsp>> getMusicMenuRx(@Body MusicMenuReq req);

}
