/*
 * Declares the same three comment actions as the nested service interface, each sent as an HTTP
 * POST to the root path. The request object is the body, and the action is identified by
 * @ApiAction. Each call returns an Observable wrapping the typed response.
 */
package com.ai.fly.video.comment;

import com.ai.fly.base.wup.VF.CommentInfoReq;
import com.ai.fly.base.wup.VF.CommentInfoRsp;
import com.ai.fly.base.wup.VF.PostCommentReq;
import com.ai.fly.base.wup.VF.PostCommentRsp;
import com.ai.fly.base.wup.VF.RemoveCommentReq;
import com.ai.fly.base.wup.VF.RemoveCommentRsp;

import app.sdk.wup.api.core.ApiAction;
import app.sdk.wup.api.core.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.RetrofitInternalService;
import retrofit2.http.Body;
import retrofit2.http.POST;

@RetrofitInternalService
public interface VideoCommentService_Internal {
        @ApiAction("getCommentList")
        @POST("/")
        Observable<ResponseWrapper<CommentInfoRsp>> getCommentList(@Body CommentInfoReq commentInfoReq);

        @ApiAction("postComment")
        @POST("/")
        Observable<ResponseWrapper<PostCommentRsp>> postComment(@Body PostCommentReq postCommentReq);

        @ApiAction("removeComment")
        @POST("/")
        Observable<ResponseWrapper<RemoveCommentRsp>> removeComment(@Body RemoveCommentReq removeCommentReq);
    }
