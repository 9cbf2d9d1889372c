/*
 * View model for the comment sheet: it holds LiveData for the list, post and delete results and
 * for the current draft. Each request is sent through newCall with a handler that puts result.data
 * into the matching LiveData. The draft stores the moment, the comment being replied to and its
 * author; postComment2 sends only when a draft with a positive momId exists, so createDraft has to
 * run before it.
 */
package app.video.comment;

import android.text.TextUtils;

import app.video.feed.CommentDraft;

import com.ai.fly.base.wup.VF.CommentInfoRsp;
import com.ai.fly.base.wup.VF.PostCommentRsp;
import com.ai.fly.base.wup.VF.RemoveCommentRsp;
import com.ai.fly.login.LoginService;
import com.ai.fly.video.comment.VideoCommentServiceInternal;

import androidx.lifecycle.MutableLiveData;

import app.cache.call.CallResult;
import app.cache.call.CallViewModelLite;
import app.sdk.wup.api.core.ResponseWrapper;

import tv.athena.core.axis.Axis;

public class CommentViewModel extends CallViewModelLite {

    /**
     * Source of the logged-in uid that deleteComment2 checks.
     */
    public LoginService loginService = Axis.Companion.getService(LoginService.class);

    public final MutableLiveData<ResponseWrapper<CommentInfoRsp>> commentLiveData = new MutableLiveData<>();

    public final MutableLiveData<ResponseWrapper<PostCommentRsp>> postLiveData = new MutableLiveData<>();

    public final MutableLiveData<ResponseWrapper<RemoveCommentRsp>> deleteLiveData = new MutableLiveData<>();

    public final MutableLiveData<CommentDraft> draftLiveData = new MutableLiveData<>();

    public void createDraft(long momId, String content, String placeHolder, long commentId, long replyUid) {
        CommentDraft draft = new CommentDraft(momId, content, placeHolder, commentId, replyUid);
        // Replaces any earlier draft and notifies its observers.
        draftLiveData.setValue(draft);
    }

    /**
     * Does nothing without a draft or with momId of 0 or less; empty text sets the draft to null,
     * any other text updates it in place and republishes it.
     */
    public void updateDraft(String content) {
        CommentDraft draft = draftLiveData.getValue();
        if (draft != null && draft.momId > 0) {
            if (TextUtils.isEmpty(content)) {
                draftLiveData.setValue(null);
            } else {
                draft.content = content;
                draftLiveData.setValue(draft);
            }
        }
    }

    public long getUid() {
        return loginService.getUid();
    }

    /**
     * nextId 0 asks for the first page; the response reaches commentLiveData through
     * handleListResult.
     */
    public void loadComments(long momId, long nextId) {
        VideoCommentServiceInternal service = Axis.Companion.getService(VideoCommentServiceInternal.class);
        newCall(service.getCommentList(momId, nextId), this::handleListResult);
    }

    // 发评论
    public void postComment2(String content) {
        CommentDraft draft = draftLiveData.getValue();
        // With no draft or a momId of 0 or less, no request is sent and postLiveData stays
        // unchanged.
        if (draft != null && draft.momId > 0) {
            long momId = draft.momId;
            long commentId = draft.commentId;
            long replyUid = draft.replyUid;

            // 更新最新评论内容
            draft.content = content;
            // Republishing here lets the observer show the text that is being sent.
            draftLiveData.setValue(draft);

            VideoCommentServiceInternal service = Axis.Companion.getService(VideoCommentServiceInternal.class);
            newCall(service.postComment(momId, content, commentId, replyUid), this::handlePostResult);
        }
    }

    public void deleteComment2(long uid, long momId, long commentId) {
        // Only the logged-in user's own comments are deleted; any other uid returns without a
        // request, so deleteLiveData is not updated.
        if (uid != getUid()) {
            return;
        }
        VideoCommentServiceInternal service = Axis.Companion.getService(VideoCommentServiceInternal.class);
        newCall(service.deleteComment(momId, commentId), this::handleDeleteResult);
    }

    /**
     * The raw MutableLiveData cast lets the untyped result.data be set without a generic check.
     */
    private void handleListResult(CallResult result) {
        ((MutableLiveData) commentLiveData).setValue(result.data);
    }

    private void handlePostResult(CallResult result) {
        ((MutableLiveData) postLiveData).setValue(result.data);
    }

    private void handleDeleteResult(CallResult result) {
        ((MutableLiveData) deleteLiveData).setValue(result.data);
    }

}
