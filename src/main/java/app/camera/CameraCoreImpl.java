/*
 * Acts as the camera core service. It scans local videos into a shared list, transcodes videos,
 * extracts snapshot frames, and probes and caches media info. Transcode and snapshot jobs are
 * stored in runningTasks, keyed by input path or URL, before they start. Their end and error
 * callbacks remove and release them, and cancelProcess can release them by key. Results go back as
 * posted event objects, through an RxJava Observable for getSnapshot, or through a
 * ScreenShotCallback posted to the main-thread handler. Probed media info is cached per path under
 * one lock.
 */
package app.camera;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.bi.basesdk.core.alertmonitor.AlertEvent;
import com.bi.minivideo.camera.LocalMediaInfo;
import com.bi.minivideo.camera.OfficialResourceInfo;
import com.bi.minivideo.data.bean.VideoInfo;
import com.bi.minivideo.data.core.CameraProtocol;
import com.bi.minivideo.data.core.ICameraCore;
import com.bi.minivideo.main.camera.VideoRecordConstants;
import com.bi.minivideo.main.camera.localvideo.event.ICameraClient_hideDownloadProgressDialog_EventArgs;
import com.bi.minivideo.main.camera.localvideo.event.ICameraClient_onTranscodeVideo_EventArgs;
import com.bi.minivideo.main.camera.localvideo.event.ICameraClient_onVideoScreenShot_EventArgs;
import com.bi.minivideo.main.camera.record.event.VideoRecordEventResult;
import com.bi.utils.HiicatReporter;
import com.yy.mobile.util.BasicFileUtils;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.SHAUtils;
import com.yy.mobile.util.SafeDispatchHandler;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;
import com.yy.mobile.util.valid.BlankUtil;
import com.yy.mobile.yyprotocol.core.Uint64;

import app.component.holder.AudioHolder;
import app.component.holder.Holder;
import app.component.holder.VideoHolder;
import app.common.device.permission.MediaPermissionChecker;
import app.media.image.MediaInfo;
import app.model.ScreenShotCallback;
import app.model.UploadListener;
import app.model.ZalsaZaMediaInfo;
import app.ui.util.CacheDirUtils;
import app.video.clip.ClipVideoInfo;
import app.video.local.SnapshotProgress;
import app.video.local.VideoQueryRequest;

import app.media.core.probe.MediaProbe;
import app.media.core.probe.RawMediaInfo;

import com.zalsaza.mediarecord.MediaListener;
import com.zalsaza.mediarecord.MediaTranscoder;
import com.zalsaza.mediarecord.SnapshotBuilder;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.athena.annotation.ServiceRegister;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;
import tv.athena.util.RuntimeInfo;

@ServiceRegister(serviceInterface = ICameraCore.class)
public class CameraCoreImpl implements CameraCoreApi {
    /**
     * The scanner receives this list at construction, and queryVideos clears and returns this same
     * instance, so callers hold the live list, not a copy; the synchronized wrapper covers single
     * calls, not iteration.
     */
    public List<LocalMediaInfo> localVideos = Collections.synchronizedList(new ArrayList<>());

    /**
     * Used here only as the monitor that guards cachedMediaInfos in getZalsaZaMediaInfo.
     */
    public final AtomicBoolean loadingFlag = new AtomicBoolean(false);

    /**
     * Bound to the main looper; it is handed to the scanner and used to deliver ScreenShotCallback
     * results on the UI thread.
     */
    public Handler mainHandler;
    public VideoQueryRequest scanner;
    /**
     * Probe results keyed by media path or URL; a plain map, read and written here only inside the
     * loadingFlag lock.
     */
    public Map<String, MediaInfo> cachedMediaInfos = new HashMap<>();

    /**
     * Jobs in progress, keyed by transcode input path or snapshot URL; entries leave when their
     * job ends or fails, or through cancelProcess, which also releases them.
     */
    public Map<String, Holder> runningTasks = new HashMap<>();

    /**
     * Protocols are registered first; the handler must exist before the scanner, which receives it
     * along with the app context and the shared list.
     */
    public CameraCoreImpl() {
        CameraProtocol.registerProtocols();
        mainHandler = new SafeDispatchHandler(Looper.getMainLooper());
        scanner = new VideoQueryRequest(RuntimeInfo.getAppContext(), mainHandler, localVideos);
    }

    /**
     * Run by scanLocalVideos as a separate task, submitted just after the scanner itself.
     */
    private void refreshScanner() {
        scanner.startDispatchers();
    }

    /**
     * With search false the list is returned as it is, with no scan. With search true, a scan
     * starts only when the scanner is idle or the list is empty; the list is cleared first and
     * returned at once, so it may still be empty and fill later. Example: scanner idle with 5
     * entries gives a cleared list and a fresh scan; scanner busy with 5 entries returns those 5
     * untouched.
     */
    @Override
    public List<LocalMediaInfo> queryVideos(boolean search) {
        MLog.info("CameraCoreImpl", "queryLocalVideo isSearch=" + search);
        if (!search) {
            return localVideos;
        }
        if (!scanner.isWorking() || localVideos.isEmpty()) {
            localVideos.clear();
            scanLocalVideos();
        }
        return localVideos;
    }

    public Map<String, List<LocalMediaInfo>> queryLocalVideos(boolean isSearch) {
        MLog.debug("CameraCoreImpl", "queryLocalVideos search=" + isSearch);
        return null;
    }

    /**
     * Any exception from stopping the scanner is logged and swallowed, so release does not throw.
     */
    @Override
    public void release() {
        if (scanner != null) {
            try {
                scanner.stop(false);
                MLog.info("CameraCoreImpl", "stopScanLocalVideos");
            } catch (Exception e) {
                MLog.error("CameraCoreImpl", "stopScanLocalVideos() " + e.getMessage());
            }
        }
    }

    public boolean deleteLocalVideo(String recordSrcPath) {
        return false;
    }

    public boolean deleteLocalWork(String videoId) {
        return false;
    }

    public VideoInfo getLocalVideoInfoByVideoId(String path) {
        return null;
    }

    /**
     * The stored front-camera preference, true when it was never saved, is passed to the
     * permission check.
     */
    public boolean checkCameraAuth() {
        return MediaPermissionChecker.checkCameraPermission(CommonPref.instance().getBoolean("pref_camera_front_state", true));
    }

    public boolean checkRecordAuth() {
        return MediaPermissionChecker.checkMicPermission();
    }

    /**
     * Keys must match the runningTasks keys, which are a transcode input path or a snapshot URL.
     * Null or empty input, or no running jobs, returns at once, and blank or unknown keys are
     * skipped. Each match is removed before release runs on the calling thread, so a later end or
     * error callback finds nothing left to release.
     */
    public void cancelProcess(String... type) {
        if (FP.empty(type)) {
            return;
        }
        if (runningTasks.isEmpty()) {
            return;
        }
        for (String m : type) {
            if (FP.empty(m)) {
                continue;
            }
            if (runningTasks.containsKey(m)) {
                runningTasks.remove(m).release();
            }
        }
    }

    public String createVideoScreenShot(String url, int position) {
        return null;
    }

    public String createVideoScreenShotSDK(String url, int position) {
        return null;
    }

    /**
     * The output's parent directory is created before the transcoder starts. A clip is applied
     * only when startNs or endNs is nonzero, so 0 and 0 transcodes the whole input; both values
     * are narrowed to float. The end event carries ceil(endNs), so 2.3 reports 3. The job is
     * stored under inputPath before start, so even a quick end or error callback can remove and
     * release it.
     */
    @Override
    public void transcodeVideo(final String inputPath, final String outputPath, int width, int height, final int bitRate, final int profileLevel, final double startNs, final double endNs, final float effectsSpeed) {
        MLog.info("CameraCoreImpl", "transcodeVideo videoInfo=" + inputPath + ", outputPath=" + outputPath);
        ensureParentDir(outputPath);
        MediaTranscoder transcoder = new MediaTranscoder(RuntimeInfo.getAppContext());
        transcoder.setPath(inputPath, outputPath);
        transcoder.setAppVersion(VersionUtil.getLocalName(RuntimeInfo.getAppContext()));
        transcoder.setMediaSpeed(effectsSpeed);
        if (startNs != 0 || endNs != 0) {
            transcoder.setClip((float)startNs, (float)endNs);
        }
        transcoder.setListener(new MediaListener() {
            @Override
            public void onProgress(float progress) {
                MLog.info("CameraCoreImpl", "transcodeVideo progress = " + progress);
                // Progress events are marked not finished and carry the raw progress value.
                Sly.Companion.postMessage(new ICameraClient_onTranscodeVideo_EventArgs(new VideoRecordEventResult(false, progress)));
            }

            @Override
            public void onEnd() {
                MLog.info("CameraCoreImpl", "transcodeVideo onEnd");
                // The job is taken out of runningTasks here and released on the background
                // executor, not inside the transcoder's own callback.
                final Holder task = runningTasks.remove(inputPath);
                if (task != null) {
                    YYTaskExecutor.execute(() -> task.release());
                }
                Sly.Companion.postMessage(new ICameraClient_onTranscodeVideo_EventArgs(new VideoRecordEventResult(true, (int)Math.ceil(endNs))));
            }

            @Override
            public void onError(int errorType, String errorMsg) {
                MLog.info("CameraCoreImpl", "transcodeVideo errorType=" + errorType + ", error = " + errorMsg);
                final Holder task = runningTasks.remove(inputPath);
                if (task != null) {
                    YYTaskExecutor.execute(() -> task.release());
                }
                // The error event is marked finished and carries the error type and message in
                // place of a length.
                Sly.Companion.postMessage(new ICameraClient_onTranscodeVideo_EventArgs(new VideoRecordEventResult(true, errorType, errorMsg)));
            }

            @Override
            public void onExtraInfo(int code, String extraInfo) {
                HiicatReporter.INSTANCE.logMessage(code, extraInfo);
            }
        });
        runningTasks.put(inputPath, AudioHolder.wrap(transcoder));
        transcoder.start();
    }

    public void addFuncAlertEvent(AlertEvent.AlertEventErrorType alertEventErrorType, int errCode, String errMsg) {

    }

    public void cutMusicByTime(String inputPath, final String outputPath, double startTime, double endTime) {

    }

    /**
     * Any snapshot still running on info is cancelled and the output directory is deleted first,
     * so the .jpg count logged at the end covers only this run. The prefix is startTime plus an
     * underscore, at quality 70. The Observable is built with create, so runSnapshot, and with it
     * extraction, starts only on subscribe.
     */
    public Observable<SnapshotProgress> getSnapshot(final ClipVideoInfo info, final String videoPath, final String outputPath, final int startTime, int perDuration, final int segCount, final int width, final int height) {
        MLog.info("CameraCoreImpl", "getSnapshot path = %s, outputPath = %s, startTime = %s, duration = %s, count = %s width = %s, height =%s", videoPath, outputPath, startTime, perDuration, segCount, width, height);
        final long beginTime = System.currentTimeMillis();
        cancelSnapshot(info);
        FileUtil.deleteDir(outputPath);
        MLog.debug("CameraCoreImpl", "%s isFileExist, %s", outputPath, FileUtil.isFileExist(outputPath));

        SnapshotBuilder builder = new SnapshotBuilder();
        builder.setInput(videoPath, outputPath);
        builder.setPrefix(startTime + "_");
        builder.setCount(segCount);
        builder.setSize(width, height);
        builder.setQuality(70);
        final int duration = perDuration;
        return Observable.create(emitter -> runSnapshot(builder, segCount, outputPath, info, beginTime, startTime, duration, emitter));
    }

    /**
     * The listener and range are set, then the builder and path are stored on info so
     * cancelSnapshot can reach them, then the frames are taken (start blocks until they are).
     */
    private void runSnapshot(SnapshotBuilder builder, final int segCount, final String outputPath, final ClipVideoInfo info, final long beginTime, final int startTime, final int perDuration, final ObservableEmitter<? super SnapshotProgress> emitter) throws Exception {
        builder.setListener(new MediaListener() {
            @Override
            public void onProgress(float progress) {
                MLog.debug("CameraCoreImpl", "getSnapshot progress = " + progress);
                // Values of 1 or more are skipped because onEnd emits the final count; with
                // segCount 20, progress 0.5 emits 10 of 20.
                if (progress < 1) {
                    emitter.onNext(new SnapshotProgress(segCount, (int) (segCount * progress), outputPath));
                }
            }

            @Override
            public void onEnd() {
                // Clearing the stored builder and path makes a later cancelSnapshot on this info
                // do nothing, so the finished frames stay on disk.
                info.videoSnapshot = null;
                info.currentSnapshotOutputPath = ("");
                File file = new File(outputPath);
                FilenameFilter filter = (file1, name) -> name.endsWith(".jpg");
                File[] files = file.listFiles(filter);
                // listFiles gives null when the directory is missing, and that counts as 0; the
                // count is only logged.
                int size = files != null ? files.length : 0;
                MLog.info("CameraCoreImpl", "getSnapshot onEnd() cost time=%s, outputPath = %s size = %s", System.currentTimeMillis() - beginTime, outputPath, size);

                // The final emission reports all segCount frames done, whatever count was found on
                // disk, and then the stream completes.
                emitter.onNext(new SnapshotProgress(segCount, segCount, outputPath));
                emitter.onComplete();
                YYTaskExecutor.execute(() -> builder.release());
            }

            /**
             * 抽帧失败
             */
            @Override
            public void onError(int errorType, String errorMsg) {
                MLog.error("CameraCoreImpl", "getSnapshot onError " + errorMsg);
                // Subscribers get a generic exception; the error type and message appear only in
                // the log.
                emitter.onError(new RuntimeException("getSnapshot error"));
                YYTaskExecutor.execute(() -> {
                    builder.release();
                });
            }

            @Override
            public void onExtraInfo(int code, String extraInfo) {
                HiicatReporter.INSTANCE.logMessage(code, extraInfo);
            }
        });
        builder.setRange(startTime, perDuration);
        info.videoSnapshot = builder;
        info.currentSnapshotOutputPath = outputPath;
        builder.start();
    }

    /**
     * Does nothing when info is null or holds no snapshot. Otherwise the builder is cancelled. The
     * output directory is deleted only when its path is not blank and it holds files. Both fields
     * are then cleared, so a second call does nothing.
     */
    public void cancelSnapshot(ClipVideoInfo info) {
        if (info != null && info.videoSnapshot != null) {
            MLog.info("CameraCoreImpl", "cancelSnapshot %s", info);
            info.videoSnapshot.cancel();
            if (!BlankUtil.isBlank(info.currentSnapshotOutputPath) && !FileUtil.isDirEmpty(info.currentSnapshotOutputPath)) {
                FileUtil.deleteDir(info.currentSnapshotOutputPath);
            }
            info.videoSnapshot = null;
            info.currentSnapshotOutputPath = ("");
        }
    }

    @Override
    public void captureMultiSnapshotOfImageVideo(VideoInfo videoInfo, int duration, int maxWidth, int maxHeight) {
        // Frames from an earlier capture are removed before the count is worked out; an empty
        // directory path skips the removal.
        if (!StringUtils.isEmpty(videoInfo.recordSnapshotDir)) {
            BasicFileUtils.removeDir(videoInfo.recordSnapshotDir);
        }

        int maxSegDuration = VideoRecordConstants.maxDuration;
        // segCount is min(max(duration, frameRate + 1), maxDuration). With limits of 13 and 20,
        // a duration of 10 gives 14 and 90 gives 20.
        if (duration <= VideoRecordConstants.frameRate) {
            duration = (int) (VideoRecordConstants.frameRate + 1);
        }
        int segCount = Math.min(duration, maxSegDuration);
        captureMultiSnapshot(videoInfo, segCount, maxWidth, maxHeight);
    }

    /**
     * The frame size comes from media info, looked up through the ICameraCore service. With no
     * info, the method logs and returns without posting any event. Frames go to the record
     * snapshot directory with prefix 1_ at quality 70. The job is stored under the export URL
     * before start, so cancelProcess(url) can release it. On end the hide-dialog event is always
     * posted; on error, only when videoType is "4".
     */
    public final void captureMultiSnapshot(final VideoInfo videoInfo, final int segCount, final int width, final int height) {
        final long beginTime = System.currentTimeMillis();
        MLog.info("CameraCoreImpl", "captureMultiSnapshotSDK begin videoInfo = " + videoInfo);
        final String url = videoInfo.mExportUrl;
        ICameraCore api = Axis.Companion.getService(ICameraCore.class);
        final ZalsaZaMediaInfo info = api.getZalsaZaMediaInfo(url);
        if (info == null) {
            MLog.error("CameraCoreImpl", "captureMultiSnapshotSDK info == null ");
            return;
        }

        SnapshotBuilder builder = new SnapshotBuilder();
        String outputDir = VideoInfo.getRecordSnapshotDir();
        builder.setInput(url, outputDir);
        builder.setPrefix(1 + "_");
        builder.setCount(segCount);
        builder.setSize(info.getWidth(), info.getHeight());
        builder.setQuality(70);
        MLog.info("CameraCoreImpl", "captureMultiSnapshotSDK count = " + segCount);
        builder.setListener(new MediaListener() {
            @Override
            public void onProgress(float progress) {
                MLog.info("CameraCoreImpl", "captureMultiSnapshotSDK progress = " + progress);
            }

            @Override
            public void onEnd() {
                File file = new File(outputDir);
                FilenameFilter filter = (file1, name) -> name.endsWith(".jpg");
                File[] files = file.listFiles(filter);
                int size = files != null ? files.length : 0;
                MLog.info("CameraCoreImpl", "captureMultiSnapshotSDK onEnd() cost time=%s, outputPath = %s size = %s", System.currentTimeMillis() - beginTime, outputDir, size);
                runningTasks.remove(url);
                Sly.Companion.postMessage(new ICameraClient_hideDownloadProgressDialog_EventArgs());
                YYTaskExecutor.execute(() -> builder.release());
            }

            @Override
            public void onError(int errorType, String errorMsg) {
                MLog.info("CameraCoreImpl", "captureMultiSnapshotSDK error = " + errorMsg);
                runningTasks.remove(url);
                if ("4".equals(videoInfo.videoType)) {
                    Sly.Companion.postMessage(new ICameraClient_hideDownloadProgressDialog_EventArgs());
                }
                YYTaskExecutor.execute(() -> builder.release());
            }

            @Override
            public void onExtraInfo(int code, String extraInfo) {
                HiicatReporter.INSTANCE.logMessage(code, extraInfo);
            }
        });
        runningTasks.put(url, VideoHolder.wrap(builder));
        builder.start(0);
    }

    /**
     * @param videoInfo 视频的信息
     * @param listener  生成缩略图异步线程结束回调函数
     */
    public void genearteScreenShotAndVideoInfo(final VideoInfo videoInfo, final int window, final ScreenShotCallback listener) {
        // Runs on the background executor, and a new screenshot is made only when the stored file
        // is missing. Listener calls are posted to the main thread and skipped when listener is
        // null. When probing gives no info, the field fill and the checks below are skipped and
        // the success path runs.
        YYTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!BasicFileUtils.isFileExisted(videoInfo.screenShot)) {
                    String path = CacheDirUtils.getSnapshotDirByType(videoInfo.resourceType);
                    BasicFileUtils.isFileExisted(null);
                    String screenShotPath = createVideoScreenShotSDK(videoInfo.url, window);
                    MLog.info("CameraCoreImpl", "genearteScreenShotAndVideoInfo path=" + path + " screenshotPath=" + screenShotPath);
                    videoInfo.screenShot = (screenShotPath);
                }
                ZalsaZaMediaInfo info = getZalsaZaMediaInfo(videoInfo.url);
                MLog.info("CameraCoreImpl", "genearteScreenShotAndVideoInfo GetMediaInfo info=" + info + ", mVideoInfo=" + videoInfo + ", screenShot:" + videoInfo.screenShot);
                if (null != info) {
                    videoInfo.duration = ((int) info.getDuration());
                    videoInfo.bitrate = ((int) info.getBitrate());
                    videoInfo.size = (info.getSize());
                    // A positive rotation swaps the dimensions: 1920 by 1080 at rotation 90 is
                    // stored as 1080*1920.
                    if (info.getVRotate() > 0) {
                        MLog.info("CameraCoreImpl", "  info.getvRotate() > 0 info.getHeight(): " + info.getHeight() + " info.getWidth(): " + info.getWidth());
                        videoInfo.dpi = (info.getHeight() + "*" + info.getWidth());
                    } else {
                        MLog.info("CameraCoreImpl", "  info.getHeight(): " + info.getHeight() + " info.getWidth(): " + info.getWidth());
                        videoInfo.dpi = (info.getWidth() + "*" + info.getHeight());
                    }

                    // A hash failure is logged and leaves imageSha1 unchanged; the checks below
                    // still run.
                    try {
                        videoInfo.imageSha1 = (SHAUtils.getFileSHAString(videoInfo.screenShot));
                    } catch (Exception e) {
                        MLog.error("CameraCoreImpl", "  strategy getFileSHAString file=" + videoInfo.screenShot + ",error=" + e);
                    }

                    if (!StringUtils.isEmpty(info.getTags())) {
                        String[] tagArr = info.getTags().split(",");
                        if (tagArr.length > 0) {
                            new HashSet<>(Arrays.asList(tagArr));
                        }
                    }
                    // 获取封面失败
                    if (StringUtils.isEmpty(videoInfo.screenShot) || !VideoInfo.checkDPI(videoInfo.dpi) || info.getSize() <= 0 || !BasicFileUtils.isFileExisted(videoInfo.screenShot)) {
                        if (null != listener) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onError();
                                }
                            });
                        }
                        // Returning here skips both the screenshot event and onSuccess.
                        return;
                    }
                }

                // Posted on success, or when no media info was found, before the listener is told.
                Sly.Companion.postMessage(new ICameraClient_onVideoScreenShot_EventArgs(videoInfo.url, videoInfo.screenShot));

                // 封面获取成功回调
                if (null != listener) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess();
                        }
                    });

                }
            }
        }, 0);
    }

    /**
     * Mirrors the scanner's working state, the same test queryVideos uses before it starts a
     * rescan.
     */
    @Override
    public boolean isLoadingVideo() {
        return scanner.isWorking();
    }

    public void setDefaultImage(int type) {

    }

    /**
     * mkdirs creates every missing ancestor, and its result is ignored; a bare file name has no
     * parent, so nothing is made.
     */
    public final void ensureParentDir(String outputPath) {
        File outFile = new File(outputPath);
        File parentDir = outFile.getParentFile();
        if (parentDir != null) {
            parentDir.mkdirs();
        }
    }

    /**
     * The lock is held across the probe, so a slow probe makes every other caller wait. A cached
     * entry is returned without probing; otherwise the path is probed, copied and stored. A null
     * result is stored too, but the map then yields null again, so the next call probes once more.
     */
    @Override
    public ZalsaZaMediaInfo getZalsaZaMediaInfo(String key) {
        synchronized (loadingFlag) {
            MediaInfo result = cachedMediaInfos.get(key);
            if (result != null) {
                MLog.info("CameraCoreImpl", "getZalsaZaMediaInfo info=" + result.toString() + ", path:" + key);
            }
            if (result == null) {
                result = copyMediaInfo(MediaProbe.probe(key, true));
                cachedMediaInfos.put(key, result);
                MLog.info("CameraCoreImpl", "getZalsaZaMediaInfo path:" + key +  ", duration:" + (result == null ? -1 : result.getDuration()));
            }
            return result;
        }
    }

    /**
     * The scan and the dispatcher start are submitted as two tasks with zero delay, and this
     * method returns before either has run.
     */
    public void scanLocalVideos() {
        MLog.info("CameraCoreImpl", "scanLocalVideos");
        YYTaskExecutor.execute(scanner, 0L);
        YYTaskExecutor.execute(() -> refreshScanner(), 0L);
    }

    /**
     * A null input gives null. Otherwise the probed fields are copied; the size is the file's
     * length, and the stream durations are the file's for the streams it has.
     */
    public final MediaInfo copyMediaInfo(RawMediaInfo info) {
        if (info == null) {
            return null;
        }

        MediaInfo ret = new MediaInfo();
        ret.filename = info.path;
        // Counts the streams present: video and audio gives 2, audio only gives 1.
        ret.streamCount = (info.hasVideo ? 1 : 0) + (info.hasAudio ? 1 : 0);
        ret.duration = info.duration;
        // File.length returns 0 for a missing file, so size can be 0 even when probing succeeded.
        ret.size = new File(info.path).length();
        ret.bitRate = info.bitRate;
        ret.videoCodecName = info.videoCodec;
        ret.width = info.width;
        ret.height = info.height;
        ret.videoRotate = info.rotation;
        ret.videoDuration = info.hasVideo ? info.duration : 0;
        ret.audioDuration = info.hasAudio ? info.duration : 0;
        return ret;
    }

    public void saveLocalVideoWork(VideoInfo tempVideoInfo) {

    }

    public boolean deleteTalkSongLocalVideo(String key) {
        return false;
    }

    public VideoInfo getLocalVideoWorkByVideoId(String key) {
        return null;
    }

    public Map<String, VideoInfo> getLocalVideoInfos(boolean search) {
        return null;
    }

    public Map<String, VideoInfo> getLocalVideoWorks() {
        return null;
    }

    public void saveLocalVideoWorks() {

    }

    public void saveLocalVideoInfo(VideoInfo tempVideoInfo) {

    }

    public void saveOfficialResource(OfficialResourceInfo resourceInfo) {

    }

    public void requestCameraVideoStatus(List<String> declarationlist, int notPassReason) {

    }

    public boolean uploadCameraVideo(VideoInfo videoInfo, UploadListener videoUploadListener) {
        return false;
    }

    public List<VideoInfo> sortLocalVideoInfos(List<VideoInfo> infos) {
        return null;
    }

    public File getScreenDir() {
        return null;
    }

    public void reqCheckTextLegality(SparseArray<String> textlist) {

    }

    public void doPTinyVideoDeleteReq(long id) {
        MLog.info("CameraCoreImpl", "doPTinyVideoDeleteReq resid=%d", id);
        CameraProtocol.PTinyVideoDeleteReq req = new CameraProtocol.PTinyVideoDeleteReq();
        req.resid = Uint64.toUInt(id);
    }
}
