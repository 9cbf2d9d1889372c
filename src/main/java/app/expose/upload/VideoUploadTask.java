/*
 * Uploads an exported video and its cover, then registers the video with the server, reporting
 * each stage as a status code through onStatus. run validates network, duration and both files,
 * reports 33, and reuses preloaded uploadParams or fetches new ones off the main thread.
 * startUpload hands both files and the bridge to UploadService and arms a two-minute timeout.
 * Status 36 publishes the returned URLs; a reply with a nonzero resId is saved and ends in status
 * 40 and onSuccess. Every failure funnels into status 35, which disarms the timeout and calls
 * onError.
 */
package app.expose.upload;

import android.os.Bundle;

import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.bi.minivideo.opt.ExposePrivate;
import com.bi.minivideo.opt.LocalVideo;
import com.bi.minivideo.upload.UploadService;
import com.bi.minivideo.upload.data.OssInfoBean;
import com.bi.minivideo.upload.data.OssUploadParams;
import com.bi.minivideo.upload.data.PublishVideoParams;
import com.bi.minivideo.upload.data.VideoInfoUploadRespBean;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.CollectionsHelper;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;

import androidx.annotation.CallSuper;

import app.core.naming.NetworkState;
import app.expose.ExposeTask;
import app.network.upload.UploadRepository;
import app.objectbox.store.LocalVideoAccessor;
import app.core.util.DeviceUtil;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class VideoUploadTask extends ExposeTask {

    public static final String TAG = VideoUploadTask.class.getSimpleName();
    public ExposePrivate exposeData;
    public LocalVideoAccessor publisher;
    /**
     * Two-minute watchdog started with the upload; it is not part of subscription and is disposed
     * separately by cancelTimeout.
     */
    public Disposable timeoutTimer;
    public OssUploadParams uploadParams;
    /**
     * Holds the network subscriptions; onSuccess disposes it, after which RxJava disposes any
     * further addition at once.
     */
    public CompositeDisposable subscription;
    /**
     * 2 selects getOssInfoByType(2) in fetchUploadParams; any other value uses getOssInfo.
     */
    public int uploadType;

    public VideoUploadTask(LocalVideo publish) {
        super(publish);
        exposeData = video.expose.getTarget();
        publisher = LocalVideoAccessor.getInstance();
        subscription = new CompositeDisposable();
    }

    private void onParamsFetched(OssUploadParams tokens) throws Exception {
        // Both a cover and a video name are needed, so fewer than two file names is an error.
        if (tokens != null && tokens.fileNameList.size() >= 2) {
            startUpload(tokens);
        } else {
            fail("params is error!");
        }
    }

    private void onParamsError(Throwable e) throws Exception {
        fail(e.getMessage());
        e.printStackTrace();
    }

    public final void fail(String msg) {
        MLog.error(TAG, "fetchUploadParamsFail   msg:" + msg);
        Bundle bundle = new Bundle();
        bundle.putString("message", msg);
        // Status 35 routes to onUploadError, which cancels the timeout and calls onError.
        onStatus(35, bundle);
    }

    public final void fetchUploadParams() {
        Observable<OssInfoBean.DataBean> ossTokenObservable;
        if (uploadType == 2) {
            ossTokenObservable = UploadRepository.getInstance().getOssInfoByType(2);
        } else {
            ossTokenObservable = UploadRepository.getInstance().getOssInfo();
        }
        // The request runs on the io scheduler, its result is turned into OssUploadParams, and the
        // handlers run on the Android main thread.
        Observable<OssUploadParams> paramsObservable = ossTokenObservable.subscribeOn(io.reactivex.schedulers.Schedulers
                .io())
                .map(OssUploadParams::obtain);
        subscription.add(paramsObservable.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onParamsFetched, this::onParamsError));
    }

    public final void startUpload(OssUploadParams tokens) {
        // fileNameList index 0 names the cover and index 1 the video; filePathList is built in the
        // same order so each path pairs with its name, and one security token covers both.
        exposeData.upCoverFileName = tokens.fileNameList.get(0);
        exposeData.upCoverToken = tokens.securityToken;

        exposeData.upSrcFileName = tokens.fileNameList.get(1);
        exposeData.upSrcToken = tokens.securityToken;
        tokens.filePathList = new ArrayList<>(2);
        tokens.filePathList.add(exposeData.cover);
        tokens.filePathList.add(exposeData.dst);
        UploadService.start(BasicConfig.getInstance().getAppContext(), bridge, tokens);
        // Armed after the service starts; if no progress, finish or error arrives within 120
        // seconds, onTimeout reports status 35.
        startTimeout();
    }

    public final void startTimeout() {
        timeoutTimer = Single.timer(2 * 60, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onTimeout);
    }

    @Override
    @CallSuper
    public void onStatus(final int status, Bundle bundle) {
        super.onStatus(status, bundle);
        if (isCancelled()) {
            return;
        }
        // 33 runs onStart, 35 onUploadError, 36 onUploadFinished, 37 onVideoInfoUploadResult and
        // 40 onSuccess; only 33, 35 and 40 stamp the modify time, and 39 reaches just the outer
        // callback.
        if (status == 33) {
            MLog.info(TAG, "onStatus STATUS_START id:" + video.id);
            exposeData.modify = video.modify = System.currentTimeMillis();
            onStart();
        } else if (status == 35) {
            MLog.info(TAG, "onStatus STATUS_ERROR id:" + video.id);
            exposeData.modify = video.modify = System.currentTimeMillis();
            onUploadError();
        } else if (status == 36) {
            MLog.info(TAG, "onStatus STATUS_UPLOAD_FINISH id:" + video.id);
            onUploadFinished(bundle);
        } else if (status == 37) {
            MLog.info(TAG, "onStatus STATUS_VIDEOINFO_UPLOAD id:" + video.id);
            onVideoInfoUploadResult(bundle);
        } else if (status == 40) {
            MLog.info(TAG, "onStatus STATUS_PUBLISH_FINISH id:" + video.id);
            exposeData.modify = video.modify = System.currentTimeMillis();
            onSuccess(bundle);
        }
    }

    @Override
    @CallSuper
    public void onSuccess(Bundle bundle) {
        super.onSuccess(bundle);
        MLog.info(TAG, "onSuccess:" + bundle);
        // Ends any still-running network requests for this task.
        subscription.dispose();
    }

    public final void onUploadError() {
        cancelTimeout();
        onError();
    }

    public final void onUploadFinished(Bundle bundle) {
        cancelTimeout();
        // A finish without a result bundle is turned into failure status 35.
        if (bundle == null) {
            onStatus(35, new Bundle());
            return;
        }
        uploadVideoInfo(bundle);
    }

    @Override
    public void onProgress(int progress) {
        super.onProgress(progress);
        // The first progress event disarms the timeout for good; it is not rearmed.
        cancelTimeout();
    }

    public final void uploadVideoInfo(Bundle oss) {
        String snapshotUrl = oss.getString("key_cover_url");
        String resUrl = oss.getString("key_video_url");
        long bs2UploadTime = oss.getLong("key_bs2_upload");

        MLog.info(TAG, "uploadVideoInfo mPublishType = %s, start videoUrl :%s", uploadType, resUrl);
        exposeData.bs2UploadTime = bs2UploadTime;
        exposeData.upSnapshotUrl = snapshotUrl;
        exposeData.upResUrl = (resUrl == null) ? "" : resUrl;
        // The returned URLs and upload time are saved with the video before the publish request is
        // sent.
        publisher.saveVideo(video);
        Observable<VideoInfoUploadRespBean.DataBean> observable = UploadRepository.getInstance()
                .publishVideoInfo(buildPublishParams(1, 2));

        subscription.add(observable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onVideoInfoUploaded, this::onVideoInfoError));
    }

    public final PublishVideoParams buildPublishParams(int publishType, int priority) {
        PublishVideoParams.PublishLocationInfo locationInfo =
                new PublishVideoParams.PublishLocationInfo(
                        exposeData.locationLongitude, exposeData.locationLatitude);
        String ossMd5;
        try {
            // Base64 MD5 of the exported file at dst; on IOException an empty string is sent
            // instead.
            ossMd5 = BinaryUtil.calculateBase64Md5(exposeData.dst);
        } catch (IOException e) {
            tv.athena.klog.api.KLog.d(TAG, "get oss md5 error", e);
            ossMd5 = "";
        }
        // String fields go through nonNull so the request carries "" in place of any value
        // FP.empty reports; location, material info and the local-save flag pass as they are.
        return new PublishVideoParams(nonNull(exposeData.upResDesc),
                nonNull(exposeData.upResUrl),
                nonNull(exposeData.upSnapshotUrl),
                nonNull(exposeData.upDpi),
                exposeData.upDuration,
                exposeData.upSize,
                priority,
                nonNull(exposeData.upVideoMd5),
                nonNull(exposeData.upExtendInfo),
                DeviceUtil.getPhoneModel(),
                publishType,
                nonNull(exposeData.uploadWay),
                nonNull(exposeData.templateId),
                exposeData.materialInfo,
                locationInfo,
                ossMd5,
                exposeData.needSaveLocal);
    }

    public final String nonNull(String s) {
        return FP.empty(s) ? "" : s;
    }

    private void onVideoInfoUploaded(VideoInfoUploadRespBean.DataBean result) throws Exception {
        // A reply without data becomes status 39 with the server code and message; otherwise
        // resId, code, message and upload status are packed and re-enter onStatus as 37.
        if (result.data == null) {
            Bundle bundle = new Bundle();
            bundle.putString("message", result.message);
            bundle.putInt("code", result.code);
            onStatus(39, bundle);
            MLog.error(TAG, "uploadVideoInfo onError! Code: %s Msg: %s ", result.code, result.message);
        } else {
            VideoInfoUploadRespBean.DataBean.ResultBean data = (VideoInfoUploadRespBean.DataBean.ResultBean) result.data;
            MLog.info(TAG, "uploadVideoInfo onSuc:" + data);
            Bundle bundle = new Bundle();
            bundle.putLong("resId", data.resid);
            bundle.putString("message", result.message);
            bundle.putInt("code", result.code);
            bundle.putLong("status", data.uploadedStatus);
            onStatus(37, bundle);
        }
    }

    public void onVideoInfoUploadResult(Bundle bundle) {
        if (bundle == null) {
            MLog.error(TAG, "onVideoInfoUpload extras = null!");
            onStatus(35, new Bundle());
            return;
        }
        // -100 is the default used to detect a missing code; it fails like any nonzero code.
        final int code = bundle.getInt("code", -100);
        final String message = bundle.getString("message", "");
        if (code == -100) {
            MLog.error(TAG, "onVideoInfoUpload no return code, error:" + message);
            onStatus(35, new Bundle());
            return;
        }

        if (code != 0) {
            MLog.error(TAG, "onVideoInfoUpload error code:" + code + " msg:" + message);
            onStatus(35, new Bundle());
            return;
        }

        final long resId = bundle.getLong("resId", 0l);
        // A zero code with resId 0 still counts as failure.
        if (resId == 0l) {
            MLog.error(TAG, "onVideoInfoUpload resId error code:" + code + " msg:" + message + " resId:" + resId);
            onStatus(35, new Bundle());
            return;
        }

        // resId is set on both the video and its expose record and saved before status 40 triggers
        // onSuccess.
        video.resId = resId;
        video.expose.getTarget().resId = resId;
        publisher.saveVideo(video);
        onStatus(40, bundle);

    }


    private void onVideoInfoError(Throwable error) throws Exception {
        error.printStackTrace();
        String msg = "onFail:" + error.getMessage();
        MLog.error(TAG, "uploadVideoInfo " + msg);

        onStatus(35, new Bundle());
    }

    /**
     * Fires only if cancelTimeout has not disposed the timer first.
     */
    private void onTimeout(Long timeout) throws Exception {
        MLog.info(TAG, "timeoutStart Service upload time out!");
        onStatus(35, new Bundle());
    }

    public final void cancelTimeout() {
        if (timeoutTimer != null && !timeoutTimer.isDisposed()) {
            MLog.info(TAG, "onProgress disposable timer!");
            timeoutTimer.dispose();
        }
    }

    @Override
    public void run() {
        // A cancelled task exits without reporting any status.
        if (isCancelled()) {
            MLog.error(TAG, "cancel");
            return;
        }
        if (!NetworkState.isConnected()) {
            MLog.error(TAG, "network invailiable!");
            onStatus(35, new Bundle());
            return;
        }

        if (exposeData.duration < 1.9f) {
            MLog.error(TAG, "expose.upDuration < 2 Dur:" + exposeData.upDuration);
            onStatus(35, new Bundle());
            return;
        }
        String cover = exposeData.cover;
        // Cover and exported video must both exist on disk before anything is sent.
        if (FP.empty(cover) || !new File(cover).exists()) {
            MLog.error(TAG, "cover is empty! Cover: " + cover);
            onStatus(35, new Bundle());
            return;
        }
        String src = exposeData.dst;
        if (FP.empty(src) || !new File(src).exists()) {
            MLog.error(TAG, "src is empty! SRC: " + src);
            onStatus(35, new Bundle());
            return;
        }
        // Rechecked after validation so a task cancelled meanwhile reports no start.
        if (isCancelled()) {
            MLog.error(TAG, "cancel");
            return;
        }
        onStatus(33, new Bundle());

        // Preloaded params are reused only when they have a token, at least two file names and a
        // nonempty urlList; otherwise fresh ones are fetched.
        if (uploadParams == null || FP.empty(uploadParams.securityToken) || CollectionsHelper.isNullOrEmpty(uploadParams.fileNameList) || uploadParams.fileNameList.size() < 2 || CollectionsHelper.isNullOrEmpty(uploadParams.urlList)) {
            MLog.info(TAG, "mPreLoadParams is Unusable , need queryUploadParams ");
            fetchUploadParams();
        } else {
            startUpload(uploadParams);
        }

    }
}
