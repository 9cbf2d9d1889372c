/*
 * Wraps three comment calls (list, post, remove) against the WUP server. Each public method copies
 * its arguments into a request object and passes it to a Retrofit proxy built once per instance.
 * It returns that call's Observable without subscribing. Callers choose threads and handle errors.
 * No state is shared beyond the proxy, and the calls need no particular order.
 */
package com.ai.fly.video.comment;

import com.ai.fly.base.repository.ServerApiType;
import com.ai.fly.base.wup.VF.CommentInfoReq;
import com.ai.fly.base.wup.VF.CommentInfoRsp;
import com.ai.fly.base.wup.VF.PostCommentReq;
import com.ai.fly.base.wup.VF.PostCommentRsp;
import com.ai.fly.base.wup.VF.RemoveCommentReq;
import com.ai.fly.base.wup.VF.RemoveCommentRsp;

import app.core.net.BaseServiceProxy;
import app.sdk.wup.api.core.ApiAction;
import app.sdk.wup.api.core.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.RetrofitService;

import tv.athena.annotation.ProguardKeepClass;
import tv.athena.annotation.ServiceRegister;

@ProguardKeepClass
@ServiceRegister(serviceInterface = VideoCommentServiceInternal.class)
public class VideoCommentServiceInternal extends BaseServiceProxy {
    /**
     * Built during field initialization, so getRetrofit(ServerApiType.WUP) must already work when
     * this class is constructed.
     */
    private VideoCommentService mVideoService = getRetrofit(ServerApiType.WUP).create(VideoCommentService.class); //可设置服务器类型

    /**
     * 获取评论列表
     *
     * @param lMomId  MvId 视频id
     * @param lNextId 下一个ID
     */
    public Observable<ResponseWrapper<CommentInfoRsp>> getCommentList(long lMomId, long lNextId) {
        CommentInfoReq commentInfoReq = new CommentInfoReq();
        commentInfoReq.lMomId = lMomId;
        commentInfoReq.lNextId = lNextId;
        // Both ids go into the request exactly as given; nothing here checks them for zero or
        // negative values.
        return mVideoService.getCommentList(commentInfoReq);
    }

    /**
     * 发送评论
     *
     * @param lMomId         MvId 视频id
     * @param comment        评论内容
     * @param lParentCommId  父评论ID
     * @param lReplyToUserId 回复给某个UID
     */
    public Observable<ResponseWrapper<PostCommentRsp>> postComment(long lMomId, String comment,long lParentCommId,long lReplyToUserId) {
        PostCommentReq postCommentReq = new PostCommentReq();
        postCommentReq.lMomId = lMomId;
        postCommentReq.sContent = comment;
        // The list adapter renders a comment as a reply only when its parent id is above zero, so
        // that value decides how the posted comment is displayed later.
        postCommentReq.lParentCommId = lParentCommId;
        postCommentReq.lReplyToUid = lReplyToUserId;
        return mVideoService.postComment(postCommentReq);
    }

    /**
     * 删除评论接口
     *
     * @param lVideoId 视频id
     * @param lCommId  评论id
     */
    public Observable<ResponseWrapper<RemoveCommentRsp>> deleteComment(long lVideoId, long lCommId) {
        RemoveCommentReq removeCommentReq = new RemoveCommentReq();
        // The lVideoId parameter fills the same lMomId field that the other two methods fill from
        // their lMomId argument.
        removeCommentReq.lMomId = lVideoId;
        removeCommentReq.lCommId = lCommId;

        return mVideoService.removeComment(removeCommentReq);
    }

    @RetrofitService
    public interface VideoCommentService {
        @ApiAction("getCommentList")
        Observable<ResponseWrapper<CommentInfoRsp>> getCommentList(CommentInfoReq commentInfoReq);

        @ApiAction("postComment")
        Observable<ResponseWrapper<PostCommentRsp>> postComment(PostCommentReq postCommentReq);

        @ApiAction("removeComment")
        Observable<ResponseWrapper<RemoveCommentRsp>> removeComment(RemoveCommentReq removeCommentReq);
    }
}
