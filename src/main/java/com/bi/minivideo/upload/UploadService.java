/*
 * Runs a started Android service that uploads one cover image and one video to OSS storage and
 * reports back through a ResultReceiver passed in the start intent. start packs the callback and
 * upload parameters into the intent. onStartCommand unpacks them and, if they are valid, starts
 * the image upload and then the video upload on one DefaultOssUploader. Both uploads write to the
 * two observable progress fields, and a shared listener merges them into one weighted percentage.
 * Each success records a URL that finishUpload checks, and the service stops itself after the
 * combined success report or after an error report.
 */
package com.bi.minivideo.upload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.databinding.ObservableInt;

import com.bi.minivideo.expose.CallbackBridge;
import com.bi.minivideo.upload.data.OssUploadParams;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Observable;

import app.media.upload.oss.OssUploader;
import app.media.upload.oss.UploadCallback;
import app.media.upload.oss.impl.DefaultOssUploader;

import tv.athena.klog.api.KLog;

public class UploadService extends Service {

    /**
     * Percent 0 to 100 of each upload, written by the onProgress callbacks; each change fires the
     * listener registered in onCreate.
     */
    public final ObservableInt videoProgress = new ObservableInt();
    public final ObservableInt imageProgress = new ObservableInt();

    public OssUploadParams uploadParams;

    /**
     * Set when the uploads begin; finishUpload reports the milliseconds elapsed since then.
     */
    public long startTime;
    /**
     * Filled by the matching onSuccess callback. finishUpload sends the result only when both URLs
     * are non-empty, so the two uploads may finish in either order.
     */
    public String coverUrl;
    public String videoUrl;

    public ResultReceiver resultReceiver;
    /**
     * Last percentage actually sent. updateProgress forwards a new value only if it is more than 4
     * points above this one or above 96.
     */
    public int lastProgress;

    /**
     * The extra keys here must match those that onStartCommand reads; the callback is read back
     * there as a ResultReceiver.
     */
    public static final void start(Context context, CallbackBridge callback, OssUploadParams params) {
        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra("key_callback", callback);
        intent.putExtra("key_upload_params", params);
        context.startService(intent);
        MLog.info("UploadService", "startService");
    }

    public void sendStatus(int status) {
        // An empty Bundle is passed, so every status message carries value_extras.
        sendStatusWithExtras(status, new Bundle());
    }

    /**
     * Sends nothing while resultReceiver is unset; only onStartCommand assigns it.
     */
    public void sendStatusWithExtras(int status, @NonNull Bundle extras) {
        Bundle bundle = new Bundle();
        bundle.putInt("value_status", status);
        bundle.putBundle("value_extras", extras);
        if (resultReceiver != null) {
            // Result code 2 carries status messages; updateProgress uses code 1 for progress.
            resultReceiver.send(2, bundle);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The listener is created here, before onStartCommand can start an upload, and onDestroy
        // removes this same instance.
        progressCallback = new CombinedProgressListener();
        imageProgress.addOnPropertyChangedCallback(progressCallback);
        videoProgress.addOnPropertyChangedCallback(progressCallback);
    }

    @Override
    public void onDestroy() {
        MLog.info("UploadService", "onDestroy");
        imageProgress.removeOnPropertyChangedCallback(progressCallback);
        videoProgress.removeOnPropertyChangedCallback(progressCallback);
        super.onDestroy();
        System.exit(0);
    }

    public Observable.OnPropertyChangedCallback progressCallback;

    // Combines both upload progresses: video weighs 80 %, cover image 20 %
    public class CombinedProgressListener extends Observable.OnPropertyChangedCallback {
        @Override
        public void onPropertyChanged(Observable observable, int i) {
            // Example: video at 50 and image at 100 gives 50*0.8 + 100*0.2 = 60; the cast drops
            // any fraction.
            int progress = (int) (videoProgress.get() * 0.8 + imageProgress.get() * 0.2);
            updateProgress(progress);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as when the system restarts a sticky service, carries no parameters, so
        // no upload starts.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        resultReceiver = intent.getParcelableExtra("key_callback");
        uploadParams = intent.getParcelableExtra("key_upload_params");
        // Exactly two file names are required: index 0 is the image and index 1 the video, as the
        // getters in OssUploadParams assume.
        if (resultReceiver == null || uploadParams == null || uploadParams.fileNameList.size() != 2) {
            reportUploadError();
        } else {
            startUpload(uploadParams);
        }
        // START_STICKY asks the system to recreate the service if its process is killed; such a
        // restart arrives with the null intent handled above.
        return START_STICKY;
    }

    public final void startUpload(OssUploadParams uploadParams) {
        MLog.info("UploadService", "startUpload");
        // Taken before either upload begins, so the duration sent by finishUpload covers both
        // uploads.
        startTime = System.currentTimeMillis();
        DefaultOssUploader uploader = new DefaultOssUploader(getApplicationContext(), uploadParams);
        uploadImage(uploader, uploadParams);
        uploadVideo(uploader, uploadParams);
    }

    public final void uploadImage(OssUploader uploader, final OssUploadParams params) {
        MLog.info("UploadService", "start uploadImage start id=" + params.getImageFileName());
        // The image goes through simpleUpload, while the video uses upload and falls back to
        // simpleUpload.
        uploader.simpleUpload(getApplicationContext(), params.bucket,
                params.getImageFileName(),
                params.getImageFilePath(), new UploadCallback<Object, Object>() {

                    @Override
                    public void onSuccess(@Nullable Object request, @Nullable Object result) {
                        if (BasicConfig.getInstance().isDebuggable()) {
                            MLog.info("UploadService", "uploadImage end image url =" + params.getImageUrl());
                        }
                        // Only the URL from params is kept; the result object from the uploader is
                        // ignored.
                        coverUrl = params.getImageUrl();
                        finishUpload();
                    }

                    @Override
                    public void onError(@Nullable Object request, int code) {
                        MLog.info("UploadService", "uploadImage onError:" + code);
                        // Any image error ends the whole job, because the cover upload has no
                        // retry.
                        reportUploadError();
                    }

                    @Override
                    public void onProgress(@Nullable Object request, long currentSize, long totalSize) {
                        // Integer percent: 300 of 1200 bytes gives 300*100/1200 = 25. Multiplying
                        // before dividing keeps the long division from truncating to 0.
                        int percent = (int) (currentSize * 100 / totalSize);
                        imageProgress.set(percent);
                    }
                });
    }

    public final void uploadVideo(OssUploader uploader, final OssUploadParams params) {

        MLog.info("UploadService", "start uploadVideo start id=" + params.fileNameList.get(1));
        uploader.upload(getApplicationContext(), params.bucket,
                params.getVideoFileName(),
                params.getVideoFilePath(), new UploadCallback<Object, Object>() {

                    @Override
                    public void onSuccess(@Nullable Object request, @Nullable Object result) {
                        MLog.info("UploadService", "uploadVideo end video url =" + params.getVideoUrl());
                        videoUrl = params.getVideoUrl();
                        finishUpload();
                    }

                    @Override
                    public void onError(@Nullable Object request, int code) {
                        MLog.info("UploadService", "uploadVideo onError:" + code);
                        // Only error code 400 falls back to one retry through simpleUpload; any
                        // other code reports failure at once.
                        if (code == 400) {
                            retrySimpleUpload(uploader, params);
                        } else {
                            reportUploadError();
                        }
                    }

                    @Override
                    public void onProgress(@Nullable Object request, long currentSize, long totalSize) {
                        int percent = (int) (currentSize * 100 / totalSize);
                        MLog.debug("UploadService", "uploadVideo onProgress url =%s, percent=%d", params.getVideoUrl(), percent);
                        videoProgress.set(percent);
                    }
                });
    }

    public final void retrySimpleUpload(final OssUploader uploader, final OssUploadParams params) {
        KLog.i("UploadService", "retry by simple upload");
        // The retry sends the same video file name and path, and its progress keeps feeding
        // videoProgress. Its error path reports failure without another retry.
        uploader.simpleUpload(getApplicationContext(), params.bucket,
                params.getVideoFileName(),
                params.getVideoFilePath(), new UploadCallback<Object, Object>() {

                    @Override
                    public void onSuccess(@Nullable Object request, @Nullable Object result) {
                        MLog.info("UploadService", "uploadVideo end video url =" + params.getVideoUrl());
                        videoUrl = params.getVideoUrl();
                        finishUpload();
                    }

                    @Override
                    public void onError(@Nullable Object
                                            request, int code) {
                        MLog.info("UploadService", "uploadVideo onError:" + code);
                        reportUploadError();
                    }

                    @Override
                    public void onProgress(@Nullable Object request, long currentSize, long totalSize) {
                        int percent = (int) (currentSize * 100 / totalSize);
                        MLog.debug("UploadService", "uploadVideo onProgress url =%s, percent=%d", params.getVideoUrl(), percent);
                        videoProgress.set(percent);
                    }
                });
    }

    public final void finishUpload() {
        // Each success calls this method. The first call finds the other URL still empty and does
        // nothing; the second sends the result and stops the service.
        if (!TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(coverUrl)) {
            Bundle bundle = new Bundle();
            bundle.putString("key_cover_url", coverUrl);
            bundle.putString("key_video_url", videoUrl);
            // Elapsed milliseconds from startUpload to the later of the two successes.
            bundle.putLong("key_bs2_upload", System.currentTimeMillis() - startTime);
            sendStatusWithExtras(36, bundle);
            shutDown();
        }
    }

    public final void reportUploadError() {
        MLog.info("UploadService", "onUploadError");
        // Sends the status with empty extras before stopping the service.
        sendStatus(35);
        shutDown();
    }

    public final void updateProgress(int percent) {
        // Example: with lastProgress at 10, a value of 14 is dropped (a gain of only 4) and 15 is
        // sent. Any value above 96 passes, so the final percentages reach the receiver.
        if (percent - lastProgress > 4 || percent > 96) {
            lastProgress = percent;
            if (percent == 0) {
                sendStatus(34);
            }
            Bundle bundle = new Bundle();
            bundle.putInt("value_progress", percent);
            resultReceiver.send(1, bundle);
        }
    }

    public final void shutDown() {
        MLog.info("UploadService", "onServiceStop");
        // stopSelf leads to onDestroy, which removes the progress listeners and then calls
        // System.exit.
        stopSelf();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; callers use startService and get results through the
        // ResultReceiver.
        return null;
    }
}
