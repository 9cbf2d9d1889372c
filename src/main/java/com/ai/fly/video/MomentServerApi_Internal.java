/*
 * Declares the moment endpoints as Retrofit calls driven by RxJava: publish, like, three list
 * queries (all, by category, favorites), detail and removal. Every method posts its request object
 * as the body to the root path, so calls are told apart only by their @ApiAction name. Publish,
 * detail and removal return an Observable of a ResponseWrapper. Liking returns a Single of a
 * wrapper, and the three list calls return a Single of the bare response type, so callers unwrap
 * them differently.
 */
package com.ai.fly.video;

import com.ai.fly.base.wup.VF.FavorMomentListReq;
import com.ai.fly.base.wup.VF.FavorMomentListRsp;
import com.ai.fly.base.wup.VF.MomListByCateReq;
import com.ai.fly.base.wup.VF.MomListByCateRsp;
import com.ai.fly.base.wup.VF.MomentDetailReq;
import com.ai.fly.base.wup.VF.MomentDetailRsp;
import com.ai.fly.base.wup.VF.MomentListReq;
import com.ai.fly.base.wup.VF.MomentListRsp;
import com.ai.fly.base.wup.VF.PostMomentFavorReq;
import com.ai.fly.base.wup.VF.PostMomentFavorRsp;
import com.ai.fly.base.wup.VF.PostMomentReq;
import com.ai.fly.base.wup.VF.PostMomentRsp;
import com.ai.fly.base.wup.VF.RemoveMomentReq;
import com.ai.fly.base.wup.VF.RemoveMomentRsp;

import app.sdk.wup.api.core.ApiAction;
import app.sdk.wup.api.core.ResponseWrapper;

import io.reactivex.Single;
import io.reactivex.Observable;

import retrofit2.RetrofitInternalService;
import retrofit2.http.Body;
import retrofit2.http.POST;

@RetrofitInternalService
public interface MomentServerApi_Internal {
    /**
     * 发布moment接口
     */
    @POST("/")
    @ApiAction("postMoment")
    Observable<ResponseWrapper<PostMomentRsp>> postMoment(@Body PostMomentReq req);

    /**
     * 点赞moment接口
     */
    @POST("/")
    @ApiAction("postMomentFavor")
    Single<ResponseWrapper<PostMomentFavorRsp>> postMomentFavor(@Body PostMomentFavorReq req);

    /**
     * moment列表接口
     */
    @POST("/")
    @ApiAction("getMomentList")
    Single<MomentListRsp> getMomentList(@Body MomentListReq req);

    /**
     * 按分类的moment列表接口
     */
    @POST("/")
    @ApiAction("getMomListByCate")
    Single<MomListByCateRsp> getMomListByCate(@Body MomListByCateReq req);

    /**
     * moment详情接口
     */
    @POST("/")
    @ApiAction("getMomentDetail")
    Observable<ResponseWrapper<MomentDetailRsp>> getMomentDetail(@Body MomentDetailReq req);


    /**
     * 我喜欢的Moment列表
     */
    @POST("/")
    @ApiAction("getFavorMomentList")
    Single<FavorMomentListRsp> getFavorMomentList(@Body FavorMomentListReq req);

    /**
     * removeMoment 请求后台 删除moment
     */
    @POST("/")
    @ApiAction("removeMoment")
    Observable<ResponseWrapper<RemoveMomentRsp>> removeMoment(@Body RemoveMomentReq req);
}
