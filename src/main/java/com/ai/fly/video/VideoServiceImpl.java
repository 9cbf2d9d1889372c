/*
 * Implements the video service by turning method arguments into request objects for a remote
 * moment API and returning the replies as RxJava streams, with the first page of each list
 * optionally read through a local cache. Publishing a local video runs as one chain: a cover
 * bitmap is written to disk, the video and then the cover are uploaded with a combined progress
 * value, the final upload URLs plus media metadata and an MD5 are sent as a post request, and a
 * successful post is announced on the EventBus. Completed uploads are kept in a path-keyed map
 * shared by all calls, so a file that finished uploading is not sent again. The remaining methods
 * forward navigation and dialog requests to activities, a share dialog and a channel helper.
 */
package com.ai.fly.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ai.fly.base.repository.CacheType;
import com.ai.fly.base.repository.ServerApiType;
import com.ai.fly.base.service.FileUploadService;
import com.ai.fly.base.wup.VF.FavorMomentListReq;
import com.ai.fly.base.wup.VF.FavorMomentListRsp;
import com.ai.fly.base.wup.VF.MaterialInfo;
import com.ai.fly.base.wup.VF.MomListByCateReq;
import com.ai.fly.base.wup.VF.MomListByCateRsp;
import com.ai.fly.base.wup.VF.MomentDetailReq;
import com.ai.fly.base.wup.VF.MomentDetailRsp;
import com.ai.fly.base.wup.VF.MomentListReq;
import com.ai.fly.base.wup.VF.MomentListRsp;
import com.ai.fly.base.wup.VF.MomentWrap;
import com.ai.fly.base.wup.VF.MusicInfo;
import com.ai.fly.base.wup.VF.PostMomentFavorReq;
import com.ai.fly.base.wup.VF.PostMomentFavorRsp;
import com.ai.fly.base.wup.VF.PostMomentReq;
import com.ai.fly.base.wup.VF.PostMomentRsp;
import com.ai.fly.base.wup.VF.RemoveMomentReq;
import com.ai.fly.base.wup.VF.RemoveMomentRsp;
import com.ai.fly.base.wup.VF.VideoBase;
import com.ai.fly.video.look.VideoLookActivity;
import com.ai.fly.video.preview.VideoPreviewActivity;
import com.ai.fly.video.share.VideoShareBottomDialogFragment;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.dralavo.arch.repository.FetchPolicy;

import app.arch.result.CacheFactory;
import app.arch.result.DataCache;
import app.arch.result.FetchResult2;
import app.log.Logger;
import app.sdk.wup.api.core.ApiAction;
import app.sdk.wup.api.core.ResponseWrapper;
import app.upload.log.UploadResult;
import app.core.data.MomentHolder;
import app.core.net.BaseServiceProxy;
import app.filecache.VideoMediaHelper;
import app.filecache.VideoMediaInfo;
import app.video.VideoServiceMapper;
import app.video.channel.ChannelConfig;
import app.video.list.StatusHomeFragment;
import app.video.feed.MaterialDetail;
import app.video.feed.MomentPage;
import app.core.naming.BitmapFileWriter;
import app.core.util.FileMediaUtilsKt;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.RetrofitService;

import tv.athena.annotation.ServiceRegister;
import tv.athena.core.axis.Axis;

/**
 * @see VideoService
 */
@ServiceRegister(serviceInterface = VideoService.class)
public class VideoServiceImpl extends BaseServiceProxy implements VideoService {

    /**
     * Declare the moment server API.
     */
    @RetrofitService()
    public interface MomentServerApi {

        /**
         * Each ApiAction value names the remote action the request is sent to. The list calls
         * return the bare response as a Single so that fetch can combine it with a cache, while
         * the detail, post, favor and remove calls return a ResponseWrapper that is handed
         * straight back to callers.
         */
        @ApiAction("getMomentList")
        Single<MomentListRsp> getMomentList(final MomentListReq request);

        @ApiAction("getMomListByCate")
        Single<MomListByCateRsp> getMomListByCate(final MomListByCateReq request);

        @ApiAction("getFavorMomentList")
        Single<FavorMomentListRsp> getFavorMomentList(final FavorMomentListReq request);

        @ApiAction("getMomentDetail")
        Observable<ResponseWrapper<MomentDetailRsp>> getMomentDetail(final MomentDetailReq request);

        @ApiAction("postMoment")
        Observable<ResponseWrapper<PostMomentRsp>> postMoment(final PostMomentReq request);

        @ApiAction("postMomentFavor")
        Single<ResponseWrapper<PostMomentFavorRsp>> postMomentFavor(final PostMomentFavorReq request);

        @ApiAction("removeMoment")
        Observable<ResponseWrapper<RemoveMomentRsp>> removeMoment(final RemoveMomentReq request);
    }

    // Completed uploads, keyed by local file path.
    public Map<String, UploadResult> uploadedFileCache = new ConcurrentHashMap<>();

    public MomentServerApi momentServerApi;
    public CacheFactory cacheFactory;

    /**
     * Both the API proxy and the cache factory are built here over the WUP transport, so every
     * request and cache lookup in this class depends on this constructor having run.
     */
    public VideoServiceImpl() {
        momentServerApi = getRetrofit(ServerApiType.WUP).create(MomentServerApi.class);
        cacheFactory = getCacheFactory(CacheType.WUP);
    }

    /**
     * Cache a completed upload result.
     */
    private UploadResult cacheUploadedFile(UploadResult result) throws Exception {

        // Only finished uploads that have both a local path and a remote URL are stored. Partial
        // progress results pass through untouched, and a later result for the same path replaces
        // the earlier one. TextUtils.isEmpty treats null as empty, which keeps null keys and
        // values out of the ConcurrentHashMap, since that map rejects them.
        if (result != null && result.getComplete()
            && !TextUtils.isEmpty(result.getFilePath())
            && !TextUtils.isEmpty(result.getUrl())) {

            uploadedFileCache.put(result.getFilePath(), result);
        }
        // The input is returned unchanged, including null, so this can sit inside a map step
        // without altering the stream.
        return result;
    }

    /* ************************************** 视频相关服务 **************************************** */

    /**
     * getMomentList 首页
     */
    public Observable<FetchResult2<MomentPage>> getHomeMomentList(long lNextId, boolean isServerOnly) {

        // The home feed is a MomentListReq with type 2 and no extra id. An lNextId of 0 asks for
        // the first page, and any other value continues from an earlier page.
        MomentListReq req = new MomentListReq();
        req.iType = 2;
        req.lNextId = lNextId;
        req.lExtId = 0;

        Observable<FetchResult2<MomentListRsp>> observable;
        // The video_list_home cache is used under CACHE_NET only for the first page and only when
        // isServerOnly is true. Later pages, and the case where isServerOnly is false, go to the
        // network with no cache, so a cached copy never stands in for a deeper page.
        if (lNextId == 0 && isServerOnly) {
            DataCache<MomentListRsp> cache = cacheFactory.create(MomentListRsp.class, "video_list_home");
            observable = fetch(FetchPolicy.CACHE_NET, cache, momentServerApi.getMomentList(req));
        } else {
            observable = fetch(FetchPolicy.ONLY_NET, null, momentServerApi.getMomentList(req));
        }

        // Each result keeps its source and error, and non-null data is wrapped in a MomentPage
        // tagged with the requested lNextId. Null data gives a null page, so callers must check
        // error and data separately.
        return observable.map(result -> {
            MomentPage momentPage = result.data != null ? new MomentPage(lNextId, result.data) : null;
            return new FetchResult2<>(result.from, momentPage, result.error);
        });
    }

    /**
     * getMomListByCate 按分类
     */
    public Observable<FetchResult2<MomentPage>> getMomentListByCate(long lNextId, int nCate, boolean isServerOnly) {

        MomListByCateReq req = new MomListByCateReq();
        req.iCate = nCate;
        req.lNextId = lNextId;

        Observable<FetchResult2<MomListByCateRsp>> observable;
        // Same first-page caching rule as the home feed, but each category gets its own cache
        // entry. For example, nCate 3 uses the key video_list_cate_3, so categories never
        // overwrite each other.
        if (lNextId == 0 && isServerOnly) {
            String cacheKey = String.format("video_list_cate_%d", nCate);
            DataCache<MomListByCateRsp> cache = cacheFactory.create(MomListByCateRsp.class, cacheKey);
            observable = fetch(FetchPolicy.CACHE_NET, cache, momentServerApi.getMomListByCate(req));
        } else {
            observable = fetch(FetchPolicy.ONLY_NET, null, momentServerApi.getMomListByCate(req));
        }

        // Same conversion as the home feed: source and error are carried over, and null data
        // becomes a null page.
        return observable.map(result -> {
            MomentPage momentPage = result.data != null ? new MomentPage(lNextId, result.data) : null;
            return new FetchResult2<>(result.from, momentPage, result.error);
        });
    }

    @Override
    public Observable<FetchResult2<FavorMomentListRsp>> getFavorMomentList(long lUid, long lNextId, boolean forceNet) {
        FavorMomentListReq req = new FavorMomentListReq();
        req.lNextId = lNextId;
        // The user id is sent in lExId.
        req.lExId = lUid;
        // Network only when paging (lNextId not 0) or when forceNet is set. Otherwise the first
        // page is read through a per-user cache; for example, user 42 uses favor_moment_list_42.
        if (lNextId != 0 || forceNet) {
            return fetch(FetchPolicy.ONLY_NET, null, momentServerApi.getFavorMomentList(req));
        } else {
            String cacheKey = String.format("favor_moment_list_%d", lUid);
            DataCache<FavorMomentListRsp> cache = cacheFactory.create(FavorMomentListRsp.class, cacheKey);
            return fetch(FetchPolicy.CACHE_NET, cache, momentServerApi.getFavorMomentList(req));
        }
    }

    @Override
    public Observable<ResponseWrapper<MomentDetailRsp>> getMomentDetail(long lMomId) {
        MomentDetailReq req = new MomentDetailReq();
        req.lMomId = lMomId;
        return momentServerApi.getMomentDetail(req);
    }

    @Override
    public Observable<FetchResult2<MomentListRsp>> getMomentList(long lUid, int iType, long lNextId, boolean forceNet) {
        MomentListReq req = new MomentListReq();
        req.iType = iType;
        req.lNextId = lNextId;
        // Unlike the home feed, the user id is sent in lExtId and the list type comes from the
        // caller.
        req.lExtId = lUid;
        if (lNextId != 0 || forceNet) {
            return fetch(FetchPolicy.ONLY_NET, null, momentServerApi.getMomentList(req));
        } else {
            // The key holds both type and user, so each list has its own cached first page. For
            // example, iType 1 and lUid 42 give moment_list_1_42.
            String cacheKey = String.format("moment_list_%d_%d", iType, lUid);
            DataCache<MomentListRsp> cache = cacheFactory.create(MomentListRsp.class, cacheKey);
            return fetch(FetchPolicy.CACHE_NET, cache, momentServerApi.getMomentList(req));
        }
    }

    @Override
    public Fragment getVideoHomeFragment() {
        return StatusHomeFragment.newInstance();
    }

    /**
     * postMoment
     */
    @Override
    public Observable<ResponseWrapper<PostMomentRsp>> postMoment(final String sMaterialId, String sMaterialType, int iType, VideoBase videoInfo, MusicInfo musicInfo, MaterialInfo materialInfo) {
        final PostMomentReq request = new PostMomentReq();
        request.sMaterialId = sMaterialId;
        // A null material type is sent as an empty string, and iUploadSrc is always 0 here. The
        // video, music and material objects are passed through as given.
        request.sMaterialType = sMaterialType == null ? "" : sMaterialType;
        request.iType = iType;
        request.iUploadSrc = 0;
        request.tVideo = videoInfo;
        request.tMusic = musicInfo;
        request.tMaterialInfo = materialInfo;
        return momentServerApi.postMoment(request);
    }

    @Override
    public Single<ResponseWrapper<PostMomentFavorRsp>> postMomentFavor(long lMomId, boolean isFavor) {
        final PostMomentFavorReq request = new PostMomentFavorReq();
        request.lMomId = lMomId;
        // The operation code is 1 to add a favor and 2 to remove it.
        request.iOp = isFavor ? 1 : 2;
        return momentServerApi.postMomentFavor(request);
    }

    @Override
    public Observable<ResponseWrapper<RemoveMomentRsp>> removeMoment(long lMomId) {
        RemoveMomentReq req = new RemoveMomentReq();
        req.lMomId = lMomId;
        return momentServerApi.removeMoment(req);
    }

    @Override
    public void showVideoShareDialogFragment(FragmentManager fragmentManager, final String from, MomentWrap momentWrap) {
        VideoShareBottomDialogFragment.showShareDialog(fragmentManager, from, momentWrap);
    }

    @Override
    public void startVideoLookActivity(final Context context, final List<MomentWrap> list, long currentMomId, String from) {
        VideoLookActivity.startWithoutView(context, list, currentMomId, from);
    }

    @Override
    public void startVideoLookActivity(final Context context, View sharedElement, final List<MomentWrap> list, long currentMomId, String from) {
        VideoLookActivity.start(context, sharedElement, list, currentMomId, from);
    }

    @Override
    public void startVideoPreviewActivity(Context context, final List<MomentWrap> list, long currentMomId, long lMaterialId, String from, String extra, long fakeVideoId) {
        VideoPreviewActivity.startWithList(context, list, currentMomId, lMaterialId, from, extra, fakeVideoId);
    }

    @Override
    public void startVideoPreviewActivity(Context context, final long currentMomId, long lMaterialId, String from, String extra, long fakeVideoId) {
        VideoPreviewActivity.start(context, currentMomId, lMaterialId, from, extra, fakeVideoId);
    }

    @Override
    public void startVideoPreviewActivity(Context context, View sharedElement, final long currentMomId, long lMaterialId, String from, String extra, long fakeVideoId) {
        VideoPreviewActivity.startWithView(context, sharedElement, currentMomId, lMaterialId, from, extra, fakeVideoId);
    }

    @Override
    public void startVideoPreviewActivity(Context context, View sharedElement, final List<MomentWrap> list, long currentMomId, long lMaterialId, String from, String extra, long fakeVideoId) {
        VideoPreviewActivity.startWithViewAndList(context, sharedElement, list, currentMomId, lMaterialId, from, extra, fakeVideoId);
    }

    @Override
    public void toLuLuChatChannelList(Context context, long fakeVideoId, String kind) {
        ChannelConfig.INSTANCE.openChannel(context, fakeVideoId, kind);
    }

    @Override
    public void toLuLuChatPlayVideo(Context context, final long videoId) {
        ChannelConfig.INSTANCE.openDefaultChannel(context, videoId);
    }

    @Override
    public Observable<ResponseWrapper<PostMomentRsp>> postMoment(final MaterialDetail tMaterialDetail,
                                                                 final Consumer<Float> progressConsumer) {
        // The order matters. The thumbnail is written to coverPath first, and the upload then
        // reads the cover from that same tMaterialDetail.coverPath.
        // MaterialDetail's fields: title = material id, subtitle = material type, kind = type,
        // coverUrl = video path, sourceUrl = cover path (see MaterialDetail(kind, url, targetUrl)).
        return createThumbnail(tMaterialDetail.coverUrl,
            tMaterialDetail.sourceUrl, tMaterialDetail.tag, tMaterialDetail.extra)
            .flatMap((Function<String, ObservableSource<ResponseWrapper<PostMomentRsp>>>) thumbFile ->
                uploadAndPostMoment(
                    tMaterialDetail.title,
                    tMaterialDetail.subtitle,
                    tMaterialDetail.kind,
                    tMaterialDetail.coverUrl,
                    tMaterialDetail.sourceUrl,
                    tMaterialDetail.music,
                    tMaterialDetail.material,
                    progressConsumer));
    }

    public final Observable<String> createThumbnail(final String videoPath, final String thumbPath,
                                                    String tag,
                                                    String extra) {
        // No scheduler is set on this Observable, so the bitmap work runs on whichever thread
        // subscribes.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // First asks for a cover supplied for this video with the given tag and extra.
                // Only if that yields null is a frame taken from the video file itself.
                Bitmap bitmap = (Bitmap) FileMediaUtilsKt.getCoverSupplier(new File(videoPath), tag, extra).get();

                if (bitmap == null) {
                    bitmap = (Bitmap) FileMediaUtilsKt.supplierByVideo(new File(videoPath)).get();
                }

                // If both sources give null, the stream ends with an error, so the postMoment
                // chain stops before any upload starts.
                if (bitmap == null) {
                    if (!e.isDisposed()) {
                        e.onError(new Exception("get thumbnail from " + videoPath + " null"));
                    }
                } else {
                    // The bitmap is written to thumbPath as a JPEG at quality 98. On success the
                    // stream emits that path, not the image, and completes.
                    boolean result = BitmapFileWriter.save(bitmap, thumbPath,
                        Bitmap.CompressFormat.JPEG,
                        98);
                    if (result) {
                        e.onNext(thumbPath);
                        e.onComplete();
                    } else {
                        if (!e.isDisposed()) {
                            e.onError(new Exception("save thumbnail from " + videoPath + " null"));
                        }
                    }
                }
            }
        });
    }

    public final Observable<ResponseWrapper<PostMomentRsp>> uploadAndPostMoment(final String sMaterialId,
                                                                                final String sMaterialType,
                                                                                final int iType,
                                                                                final String filePath,
                                                                                final String coverPath,
                                                                                final MusicInfo tMusic,
                                                                                final MaterialInfo tMaterialInfo,
                                                                                final Consumer<Float> progressConsumer) {
        // Uploads run on the io scheduler, and each progress pair is moved to the main thread for
        // the consumer. Work then moves back to io, where lastElement keeps only the final pair
        // holding both results. If the upload stream emits nothing, nothing is posted.
        return uploadVideoAndCover(filePath, coverPath)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(progressPair -> {
                // A null consumer skips reporting, but the progress pairs still flow on to
                // lastElement.
                if (progressConsumer != null) {
                    progressConsumer.accept(progressPair.second);
                }
            })
            .observeOn(Schedulers.io())
            .lastElement()
            .toObservable()
            .flatMap((Function<Pair<UploadResult[], Float>, ObservableSource<ResponseWrapper<PostMomentRsp>>>) uploadPair ->
                buildAndPostMoment(filePath, sMaterialId, sMaterialType, iType, tMusic, tMaterialInfo, uploadPair))
            .doOnNext(response -> {

                // Only a response with a non-negative code and a moment id above 0 is posted as a
                // MomentHolder on the default EventBus. Failed or partial replies still reach the
                // subscriber but raise no event.
                if (response != null && response.code >= 0 && response.data != null
                    && response.data.tMomWrap != null
                    && response.data.tMomWrap.lMomId > 0) {

                    EventBus.getDefault().post(new MomentHolder(response.data.tMomWrap));
                }
            });
    }

    /**
     * 根据上传结果构建视频信息并发布
     *
     * @param filePath 视频路径
     * @param sMaterialId 素材ID
     * @param sMaterialType 素材类型
     * @param iType 类型
     * @param tMusic 音乐
     * @param tMaterialInfo 素材信息
     * @param uploadPair 视频图片上传结果
     * @return 发布结果
     */
    private ObservableSource<ResponseWrapper<PostMomentRsp>> buildAndPostMoment(final String filePath,
                                                                                final String sMaterialId,
                                                                                final String sMaterialType,
                                                                                final int iType,
                                                                                final MusicInfo tMusic,
                                                                                final MaterialInfo tMaterialInfo,
                                                                                Pair<UploadResult[], Float> uploadPair) throws Exception {
        // Build video info
        VideoMediaInfo videoMediaInfo = VideoMediaHelper.INSTANCE.getVideoInfo(filePath);
        // Missing metadata throws, which becomes an error of the posting stream rather than a post
        // with empty sizes.
        if (videoMediaInfo == null) {
            throw new Exception("videoMediaInfo is null");
        }

        String sMD5;
        try {
            // The Base64 MD5 of the video file is read from disk. A read failure is logged, and
            // the post goes out with an empty MD5 rather than failing.
            sMD5 = BinaryUtil.calculateBase64Md5(filePath);
        } catch (IOException e) {
            Logger.tag("VideoRepositoryImpl").error("get oss md5 error", e);
            sMD5 = "";
        }

        final VideoBase tVideoInfo = new VideoBase();
        // Index 1 is the cover and index 0 the video, matching the order in which
        // uploadVideoAndCover fills its array. The cover URL is used for both the cover and the
        // original picture.
        tVideoInfo.sCoverUrl = uploadPair.first[1].getUrl();
        tVideoInfo.sOrigPicUrl = uploadPair.first[1].getUrl();
        tVideoInfo.sVideoUrl = uploadPair.first[0].getUrl();
        // Width, height, duration and size come from the local file, not from the upload result.
        tVideoInfo.iWidth = videoMediaInfo.getWidth();
        tVideoInfo.iHeight = videoMediaInfo.getHeight();
        tVideoInfo.iDuration = videoMediaInfo.getDuration();
        tVideoInfo.lSize = videoMediaInfo.getSize();
        tVideoInfo.sMD = sMD5;

        return postMoment(sMaterialId, sMaterialType, iType, tVideoInfo, tMusic, tMaterialInfo);
    }

    @Override
    public Observable<UploadResult> uploadFileWithCache(final String filePath) {

        // A null or empty path does no upload and immediately yields a single placeholder result.
        if (TextUtils.isEmpty(filePath)) {
            return Observable.just(new UploadResult("", "", false, 0, 1));
        }

        // check the cached file first.
        if (uploadedFileCache.containsKey(filePath)) {
            // A path that finished uploading before is answered from the map with one emission, so
            // no progress events come before it.
            return Observable.just(uploadedFileCache.get(filePath));
        }

        // Otherwise the upload service emits results as the file goes up, and each one is passed
        // through a VideoServiceMapper built with this service.
        return Axis.Companion.getService(FileUploadService.class).uploadFileWithProgress(filePath)
            .map(new VideoServiceMapper(this));
    }

    /**
     * Public wrapper around cacheUploadedFile. Its declared checked exception is thrown unchanged
     * through rethrow, so callers need no throws clause.
     */
    public UploadResult cacheUploadedFileQuietly(UploadResult result) {
        try {
            return cacheUploadedFile(result);
        } catch (Throwable err) {
            throw rethrow(err);
        }
    }

    // Rethrows the original throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked throwable leave a method that declares only
        // RuntimeException. The caller's throw statement is never reached and exists only to
        // satisfy the compiler.
        throw (T) thrown;
    }

    @Override
    public Observable<Pair<UploadResult[], Float>> uploadVideoAndCover(String videoPath, String coverPath) {
        // Latest upload result of the video and of the cover
        final UploadResult[] cachedUploadFilePairs = new UploadResult[2];
        // concat subscribes to the cover upload only after the video upload completes. Both
        // uploads record their latest result in the shared two-slot array, so each mapped pair
        // reflects the newest state of both files.
        return Observable.concat(
            uploadFileWithCache(videoPath).doOnNext(uploadResult -> cachedUploadFilePairs[0] = uploadResult),
            uploadFileWithCache(coverPath).doOnNext(uploadResult -> cachedUploadFilePairs[1] = uploadResult)
        ).map(it -> {
            UploadResult videoResult = cachedUploadFilePairs[0];
            UploadResult coverResult = cachedUploadFilePairs[1];
            float progress = 0.0F;
            float videoProgress = 0.0F;
            float coverProgress = 0.0F;
            // The video counts for 30 percent and the cover for 70 percent, each scaled by its
            // current size over its total size. A file with no result yet counts 0, and a complete
            // one counts its full share.
            if (videoResult == null) {
                videoProgress = 0.0F;
            } else if (videoResult.getComplete()) {
                videoProgress = 0.3F;
            } else {
                videoProgress = 0.3F * videoResult.getCurrSize() / videoResult.getTotalSize();
            }

            if (coverResult == null) {
                coverProgress = 0.0F;
            } else if (coverResult.getComplete()) {
                coverProgress = 0.7F;
            } else {
                coverProgress = 0.7F * coverResult.getCurrSize() / coverResult.getTotalSize();
            }

            // The sum is scaled so it reaches at most 0.85. For example, a complete video with
            // half the cover sent gives (0.3 + 0.35) * 0.85 = 0.5525.
            progress = (videoProgress + coverProgress) * 0.85F;
            // A new array is built for each emission, so later writes to the shared slots do not
            // change pairs already sent downstream.
            return new Pair<UploadResult[], Float>(
                new UploadResult[]{
                    videoResult,
                    coverResult
                }, progress);
        });
    }

}
