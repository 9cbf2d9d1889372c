package com.ai.fly.video;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ai.fly.base.wup.VF.FavorMomentListRsp;
import com.ai.fly.base.wup.VF.MaterialInfo;
import com.ai.fly.base.wup.VF.MomentDetailRsp;
import com.ai.fly.base.wup.VF.MomentListRsp;
import com.ai.fly.base.wup.VF.MomentWrap;
import com.ai.fly.base.wup.VF.MusicInfo;
import com.ai.fly.base.wup.VF.PostMomentFavorRsp;
import com.ai.fly.base.wup.VF.PostMomentRsp;
import com.ai.fly.base.wup.VF.RemoveMomentRsp;
import com.ai.fly.base.wup.VF.VideoBase;

import app.arch.result.FetchResult2;
import app.sdk.wup.api.core.ResponseWrapper;
import app.upload.log.UploadResult;
import app.video.feed.MaterialDetail;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Provides video related services.
 */
@Keep
public interface VideoService {

    /**
     * Upload a file, reusing the result of an earlier completed upload of the same path.
     */
    Observable<UploadResult> uploadFileWithCache(String filePath);

    /**
     * Upload a video and its cover, emitting both upload results and the overall progress.
     */
    Observable<Pair<UploadResult[], Float>> uploadVideoAndCover(String videoPath, String coverPath);

    /**
     * Get favor moment list.
     */
    Observable<FetchResult2<FavorMomentListRsp>> getFavorMomentList(long lUid, long lNextId, boolean forceNet);

    /**
     * Get moment detail.
     */
    Observable<ResponseWrapper<MomentDetailRsp>> getMomentDetail(long lMomId);

    /**
     * Get all type moment list.
     */
    Observable<FetchResult2<MomentListRsp>> getMomentList(long lUid, int iType, long lNextId, boolean forceNet);

    /**
     * Get the home video fragment.
     */
    Fragment getVideoHomeFragment();

    /**
     * Create the cover, upload video and cover, then post the moment.
     */
    Observable<ResponseWrapper<PostMomentRsp>> postMoment(MaterialDetail tMaterialDetail, Consumer<Float> progressConsumer);

    /**
     * Post a moment with an already uploaded video.
     */
    Observable<ResponseWrapper<PostMomentRsp>> postMoment(String sMaterialId, String sMaterialType, int iType, VideoBase videoInfo, MusicInfo musicInfo, MaterialInfo materialInfo);

    /**
     * Favor or unfavor a moment.
     */
    Single<ResponseWrapper<PostMomentFavorRsp>> postMomentFavor(long lMomId, boolean isFavor);

    /**
     * Remove a moment.
     */
    Observable<ResponseWrapper<RemoveMomentRsp>> removeMoment(long lMomId);

    /**
     * Opens the look screen over the given list, positioned at currentMomId, with no
     * shared-element transition.
     */
    void startVideoLookActivity(final Context context, final List<MomentWrap> list, long currentMomId, String from);

    /**
     * Opens the preview screen over a list of moments. lMaterialId, from, extra and fakeVideoId
     * are handed on unchanged.
     */
    void startVideoPreviewActivity(Context context, final List<MomentWrap> list, long currentMomId, long lMaterialId, String from, String extra, long fakeVideoId);

    /**
     * Same as the list variant above, but the screen opens with a transition from sharedElement.
     */
    void startVideoPreviewActivity(Context context, View sharedElement, final List<MomentWrap> list, long currentMomId, long lMaterialId, String from, String extra, long fakeVideoId);

    /**
     * Shows the share bottom sheet for one moment, passing from along with it.
     */
    void showVideoShareDialogFragment(FragmentManager fragmentManager, final String from, MomentWrap momentWrap);

    /**
     * Opens the preview screen for a single moment, with no list to page through.
     */
    void startVideoPreviewActivity(Context context, long currentMomId, long lMaterialId, String from, String extra, long fakeVideoId);

    void startVideoPreviewActivity(Context context, View sharedElement, long currentMomId, long lMaterialId, String from, String extra, long fakeVideoId);

    /**
     * Look screen over the list, with a transition from sharedElement.
     */
    void startVideoLookActivity(final Context context, View sharedElement, final List<MomentWrap> list, long currentMomId, String from);

    /**
     * Opens the channel list chosen by kind, starting from fakeVideoId.
     */
    void toLuLuChatChannelList(Context context, long fakeVideoId, String kind);

    /**
     * Opens the default channel and plays videoId.
     */
    void toLuLuChatPlayVideo(Context context, final long videoId);
}
