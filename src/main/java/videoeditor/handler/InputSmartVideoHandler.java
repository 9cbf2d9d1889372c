/*
 * Turns the user's picked media into numbered clips in a shared output directory and records them
 * in the template config. Processing takes one of two paths. When a segment record file exists, a
 * smart-clip task first cuts the inputs to the recorded durations. Otherwise each picked file is
 * used as is on a background thread. Each clip is converted, cropped or normalised by convertClip,
 * which appends to the shared videoConfig. finalizeConfig then adds transitions, writes
 * uiinfo.conf, and moves on to the next handler on the main thread.
 */
package videoeditor.handler;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.zalsaza.api.common.BaseVideoView;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.component.InputSmartVideoComponent;
import com.yy.bi.videoeditor.cropper.SmartClipVideoTask;
import com.yy.bi.videoeditor.mediapicker.UriResource;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.pojo.uiinfo.VideoConfig;
import com.yy.bi.videoeditor.pojo.uiinfo.VideoEffectConfig;

import androidx.annotation.NonNull;

import app.config.NamedValue;

import app.editor.clip.ClipParams;
import app.editor.clip.ClipVideoInfo;

import app.jalvevan.JalveVan;

import app.video.editor.TranscodeHelper;
import app.video.editor.VideoUtils;

import app.media.util.FileUtils;
import app.media.util.VideoSize;

import com.zalsaza.mediarecord.VideoComposer;
import com.zalsaza.mediarecord.MediaListener;
import app.media.core.probe.MediaProbe;
import app.media.core.probe.RawMediaInfo;

import app.common.util.thread.ThreadUtils;
import android.text.TextUtils;

import app.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputSmartVideoHandler extends ComponentHandler<InputSmartVideoComponent> {

    /**
     * Main-looper handler used to get back to the UI thread from the blocking worker threads for
     * finishing and error reporting.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public String baseDir;
    public Context appContext;
    /**
     * Accumulator shared by every convertClip call of one run; process clears it first, and
     * finalizeConfig serialises it, so videos and cliprects stay index-aligned.
     */
    public VideoConfig videoConfig = new VideoConfig();
    /**
     * Set only when image-to-video composing reports an error.
     */
    public boolean transcodeFailed;
    /**
     * Set when processing starts and passed to onProcessStart when it ends.
     */
    public long startTime = 0L;

    public InputSmartVideoHandler(Context appContext, String baseDir) {
        this.appContext = appContext.getApplicationContext();
        this.baseDir = baseDir;
    }

    @Override
    public void process(@NonNull final InputSmartVideoComponent component, final EditCallback callback) {
        final InputBean inputBean = component.getInputBean();
        final List<UriResource> uriList = component.getResources();
        // Output directory for this input. prepareDir wipes it, so outputs from an earlier run
        // under the same multiDir are removed.
        String destDir = baseDir + inputBean.multiDir;
        prepareDir(destDir);
        videoConfig.clear();

        // With no picked resources there is nothing to convert and the component is handed
        // straight on.
        if (uriList != null) {
            // The loading dialog is shown only while the hosting activity is alive, to avoid
            // touching a finishing activity.
            if (component.getFragment() != null && component.getFragment().getActivity() != null && !component.getFragment().getActivity().isFinishing()) {
                component.showLoading(appContext.getString(R.string.video_editor_progress_wait), null);
            }

            startTime = System.currentTimeMillis();
            Logger.info("InputSmartVideoHandler", "Start Processing");

            // The presence of this segment record decides the path: smart clip when it exists,
            // plain per-file conversion when it does not.
            String cutRecordPath = VideoEditOptions.getResAbsolutePath(baseDir, inputBean.segmentRelativePath);
            if (FileUtils.fileExists(cutRecordPath)) {
                // 触发智能裁剪
                SmartClipVideoTask clipTask = new SmartClipVideoTask(appContext);
                ArrayList<String> inputPaths = new ArrayList<>();
                for (UriResource uriResource : uriList) {
                    inputPaths.add(uriResource.getUri().getPath());
                }

                JSONObject jsonObject = readJsonFile(cutRecordPath);
                JSONArray segmentsArray = jsonObject.optJSONArray("segments");
                ArrayList<Long> segmentsDurationList = new ArrayList<>();
                // Segment durations are stored in seconds and converted to milliseconds, e.g. 2.5
                // becomes 2500.
                for (int i = 0; i < segmentsArray.length(); i++) {
                    double duration = segmentsArray.optDouble(i);
                    segmentsDurationList.add((long) (duration * 1000));
                }

                ClipParams.Builder clipParamsBuilder = new ClipParams.Builder();
                clipParamsBuilder.setInputList(inputPaths);
                clipParamsBuilder.setClipList(segmentsDurationList);
                clipParamsBuilder.setKeepSource(true);
                clipParamsBuilder.setSkipCheck(true);
                ClipParams clipParams = clipParamsBuilder.build();
                Logger.info("InputSmartVideoHandler", "Before clip");
                // Results are observed on the io scheduler because onClipInfoReady blocks on
                // probing, transcoding and UI-thread queries.
                clipTask.clipVideos(clipParams, inputBean, baseDir)
                        .observeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(clipInfos -> onClipInfoReady(component, callback, clipInfos), throwable -> onClipError(component, callback, throwable), () -> {
                        });
            } else {
                // The plain path also runs off the main thread because convertClip waits on
                // latches.
                ThreadUtils.runInBackground(() -> processUriList(inputBean, uriList, component, callback));
            }

        } else {
            forward(component, callback);
        }
    }

    /**
     * Pairs template slots with picked files by position and converts only as many as both lists
     * cover. For example, 3 multiPath entries and 2 URIs convert indexes 0 and 1.
     */
    private void processUriList(InputBean inputBean, List<UriResource> uriList, final InputSmartVideoComponent component, EditCallback callback) {
        for (int i = 0; i < inputBean.multiPath.size(); i++) {
            if (i < uriList.size()) {
                convertClip(component, callback, i, uriList.get(i).getUri().getPath());
            }
        }

        finalizeConfig(component, callback);
    }

    /**
     * Clip indexes arrive 1-based and are shifted to the 0-based slot numbers that name the output
     * files, so clip 1 becomes 0.mp4.
     */
    private void onClipInfoReady(final InputSmartVideoComponent component, EditCallback callback, ArrayList<ClipVideoInfo> videoInfos) throws Exception {
        for (ClipVideoInfo info : videoInfos) {
            Logger.info("InputSmartVideoHandler", "get clip info index " + info.getIndex());
            convertClip(component, callback, info.getIndex() - 1, info.getOutputPath());
        }

        Logger.info("InputSmartVideoHandler", "finish clip");
        finalizeConfig(component, callback);
    }

    /**
     * A failed clip still finalises the config, with whatever videos were collected so far, so the
     * pipeline is not left waiting.
     */
    private void onClipError(final InputSmartVideoComponent component, EditCallback callback, Throwable throwable) throws Exception {
        ThreadUtils.runOnUiThread(() -> {
            Logger.error("InputSmartVideoHandler", "error " + throwable);
            JalveVan.getInstance().getToast().showText("clip video fail");
        });

        finalizeConfig(component, callback);
    }

    /**
     * Each call appends one VideoEffectConfig and one cliprect, in the same order, so the two
     * lists stay aligned by slot. Some failures call onFailure and return early (transcode) or
     * continue (copy, probe), which can leave a video entry without a cliprect.
     */
    public final void convertClip(final InputSmartVideoComponent component, final EditCallback callback, int index, String uriPath) {
        final InputBean inputBean = component.getInputBean();
        final String clipVideo = uriPath;
        File srcVideo = new File(clipVideo);
        String outputRelativePath = inputBean.multiDir + File.separator + indexFileName(index);
        final String outputVideo = VideoEditOptions.getResAbsolutePath(baseDir, outputRelativePath);
        File destVideo = new File(outputVideo);

        VideoEffectConfig effectConfig = new VideoEffectConfig();
        effectConfig.filePath = outputRelativePath;
        videoConfig.videos.add(effectConfig);
        videoConfig.count = videoConfig.videos.size();

        // The destination is cleared first so a stale file from an earlier pass cannot be mistaken
        // for new output.
        FileUtils.deleteFile(destVideo);

        // 第一个视频或不支持自适应播放的视频需要裁剪
        boolean needCrop = !supportsAdaptivePlayback(srcVideo, component) || index == 0;

        // * 视频格式转码
        if (isMp4(srcVideo.getAbsolutePath())) {
            // An MP4 is transcoded first when it is not plain unrotated H.264.
            boolean needTranscode = needsTranscode(srcVideo, component);

            if (needTranscode) {
                Logger.info("InputSmartVideoHandler", "Before transcode");
                boolean transcodeOk = transcodeVideo(srcVideo, destVideo);
                Logger.info("InputSmartVideoHandler", "After transcode");
                if (!transcodeOk) {
                    callback.onFailure(component, new VideoEditException("transcode video fail", ""));
                    return;
                }
            }
            // * 将素材包原视频拷贝到输出视频资源目录
            copyVideoFile(component, callback, inputBean, srcVideo.getAbsolutePath(), destVideo);
        } else {
            // Any file whose name does not end in .mp4 is treated as an image and composed into a
            // video instead.
            imageToVideo(component, callback, inputBean, srcVideo.getAbsolutePath(), destVideo);
        }

        // 计算裁剪区域
        int videoWidth = inputBean.width;
        int videoHeight = inputBean.height;
        int clipVideoWidth2 = 0;
        int clipVideoHeight2 = 0;
        // Dimensions are read from the produced file, not the source, because transcoding may have
        // changed them.
        RawMediaInfo rawMediaInfo = MediaProbe.probe(destVideo.getAbsolutePath(), false);
        if (rawMediaInfo == null) {
            callback.onFailure(component, new VideoEditException("could not read video", srcVideo.getAbsolutePath()));
        } else {
            clipVideoWidth2 = rawMediaInfo.width;
            clipVideoHeight2 = rawMediaInfo.height;
            // With a 90 or 270 rotation the displayed frame is portrait for landscape-stored
            // pixels, so width and height are swapped. For example, 1920x1080 rotated 90 is
            // treated as 1080x1920.
            if (rawMediaInfo.rotation == 90 || rawMediaInfo.rotation == 270) {
                int t = clipVideoHeight2;
                clipVideoHeight2 = clipVideoWidth2;
                clipVideoWidth2 = t;
                // rotate 旋转元数据交换宽高
            }
        }

        // 裁剪视频
        VideoConfig.GLRect clipRect = VideoUtils.centerCropRect(clipVideoWidth2, clipVideoHeight2, videoWidth, videoHeight);
        double normalTop;
        double normalRight;
        double normalBottom;
        double normalLeft;
        // Cropping rewrites the file in place, since cropVideo moves it aside first, and scales it
        // to the template size.
        if (needCrop) {
            cropVideo(destVideo.getAbsolutePath(), destVideo.getAbsolutePath(),
                    new Rect((int) clipRect.left, (int)clipRect.top, (int)clipRect.right, (int)clipRect.bottom),
                    videoWidth, videoHeight);

            // 由于视频裁剪过了，裁剪区域即整个画面
            clipRect = new VideoConfig.GLRect(0, 0, clipVideoWidth2, clipVideoHeight2);
        }

        // The rectangle is normalised to 0..1 of the clip's size. After a crop it is the whole
        // frame: left 0, right 1, top 0, bottom 1, stored as GLRect(0, 1, 1, 0).
        normalLeft = clipRect.left / clipVideoWidth2;
        normalRight = clipRect.right / clipVideoWidth2;
        normalBottom = clipRect.bottom / clipVideoHeight2;
        normalTop = clipRect.top / clipVideoHeight2;
        // 保存时上下坐标互换（y 轴翻转），所有素材使用相同的坐标定义
        videoConfig.cliprects.add(new VideoConfig.GLRect(normalLeft, normalBottom, normalRight, normalTop));
    }

    /**
     * 视频是否支持自适应播放
     *
     * @return true 支持
     */
    public final boolean supportsAdaptivePlayback(File srcVideo, final InputSmartVideoComponent component) {
        // The view comes from the component extras under DATA_VIDEO_VIEW; when it is absent the
        // answer stays false.
        BaseVideoView videoView = (BaseVideoView) component.getExtras().get("DATA_VIDEO_VIEW");

        final AtomicBoolean support = new AtomicBoolean(false);
        try {
            final CountDownLatch latch = new CountDownLatch(1);
            // The view is queried on the UI thread and the caller blocks on the latch until that
            // runs. The latch is released even when there is no view, so the wait always ends.
            ThreadUtils.runOnUiThread(() -> {
                if (null != videoView) {
                    support.set(videoView.supportAdaptivePlayback(srcVideo.getAbsolutePath()));
                }
                latch.countDown();
            });
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        return support.get();
    }

    /**
     * 是否需要转码
     * 1. 非 h264 编码
     * 2. 有旋转角度
     *
     * @return true 需要转码
     */
    public final boolean needsTranscode(File srcVideo, InputSmartVideoComponent component) {
        RawMediaInfo rawMediaInfo = MediaProbe.probe(srcVideo.getAbsolutePath(), false);
        // Only an unrotated H.264 stream skips transcoding. HEVC, or H.264 with rotation 90,
        // returns true.
        boolean scaleFlag = rawMediaInfo.videoCodec.equals("h264") && rawMediaInfo.rotation == 0;
        return !scaleFlag;
    }

    public final String indexFileName(int index) {
        // Slot index n becomes "n.mp4", e.g. 0 gives 0.mp4.
        return String.valueOf(String.format(Locale.US, "%s.mp4", index));
    }

    /**
     * 生成视频间的转场配置：自动转场时随机选取，否则读取 uiinfo.conf 中保存的转场
     */
    public final void randomTransition(VideoConfig videoConfig, InputBean inputBean) {
        videoConfig.transitions.clear();
        // In auto mode one transition is built per video, using the duration of the file already
        // written for that slot.
        if (inputBean.autoTransition) {
            for (int i = 0; i < videoConfig.videos.size(); i++) {
                VideoEffectConfig effectConfig = videoConfig.videos.get(i);
                RawMediaInfo rawMediaInfo = MediaProbe.probe(VideoEditOptions.getResAbsolutePath(baseDir, effectConfig.filePath), false);

                String transitionFilter = "";
                // 少于500ms 不需要转场特效
                if (rawMediaInfo != null && rawMediaInfo.duration >= 0.5) {
                    transitionFilter = pickRandomTransition();
                }

                String name = "";
                int duration = 0;
                if (!transitionFilter.isEmpty()) {
                    name = transitionFilter;
                    // A chosen transition lasts 300; slots shorter than 0.5 get an empty name, an
                    // empty filter and duration 0.
                    duration = 300;
                    transitionFilter = VideoEditOptions.getResAbsolutePath(baseDir, transitionFilter);
                }
                videoConfig.transitions.add(new VideoConfig.GLTransition(name, transitionFilter, duration));
            }
            if (videoConfig.transitions.size() > 0) {
                // The first entry is dropped, so n videos yield n-1 transitions, each tied to the
                // video it leads into.
                videoConfig.transitions.remove(0);
            }
        } else {
            // 读取模板保存的转场配置信息
            String configPath = VideoEditOptions.getResAbsolutePath(baseDir, "uiinfo.conf");
            String content = FileUtils.readAsString(configPath);

            try {
                JSONObject jsonObject = new JSONObject(content);
                JSONObject videoConfigObj = jsonObject.optJSONObject("videoConfig");
                // A missing videoConfig object or transitions array leaves the list empty. A JSON
                // error part-way keeps the entries added so far.
                if (videoConfigObj == null) {
                    return;
                }
                JSONArray transitionArray = videoConfigObj.optJSONArray("transitions");
                if (transitionArray == null) {
                    return;
                }
                for (int i = 0; i < transitionArray.length(); i++) {
                    JSONObject transObj = transitionArray.getJSONObject(i);
                    String name = transObj.optString("name");
                    long duration = transObj.optLong("duration", 0);

                    String filter = "";
                    if (!TextUtils.isEmpty(name)) {
                        filter = VideoEditOptions.getResAbsolutePath(baseDir, name);
                    }
                    videoConfig.transitions.add(new VideoConfig.GLTransition(name, filter, duration));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public final String pickRandomTransition() {
        String transitionDir = VideoEditOptions.getResAbsolutePath(baseDir, "gltransition");
        File dirFile = new File(transitionDir);

        if (dirFile.isDirectory() && dirFile.listFiles().length != 0) {
            File[] files = dirFile.listFiles();
            // The random integer 0..99 is reduced modulo the file count. For example, 47 with 3
            // files picks index 2.
            int randomIndex = (int) (Math.random() * 100) % files.length;
            // The result is relative to baseDir so it can be stored and resolved later.
            return "gltransition/" + files[randomIndex].getName();
        }

        return "";
    }

    /**
     * 保存配置
     */
    public final void saveConfig(VideoConfig config) {
        String configPath = VideoEditOptions.getResAbsolutePath(baseDir, "uiinfo.conf");
        // The existing file is read and only the videoConfig key is replaced, so other keys in
        // uiinfo.conf are kept.
        JSONObject jsonObject = readJsonLines(configPath);
        jsonObject.optJSONObject("videoConfig");
        try {
            jsonObject.put("videoConfig", new JSONObject(config.getJson()));
            writeJsonFile(jsonObject, configPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a worker thread. Finishing is posted to the main looper so hideLoading and forward
     * run on the UI thread.
     */
    public final void finalizeConfig(final InputSmartVideoComponent component, final EditCallback callback) {
        randomTransition(videoConfig, component.getInputBean());
        saveConfig(videoConfig);
        mainHandler.post(() -> finishProcessing(component, callback));
    }

    private void finishProcessing(InputSmartVideoComponent component, EditCallback callback) {
        onProcessStart(component, startTime);
        component.hideLoading();
        forward(component, callback);
    }

    public final void onProcessStart(InputSmartVideoComponent component, long startTime) {
    }

    public final void prepareDir(String destDir) {
        // The directory is emptied, then created if absent. mkdir creates only the last path
        // level.
        FileUtils.clearDirectory(destDir, true);
        File dirFile = new File(destDir);
        dirFile.mkdir();
    }

    /**
     * Joins lines without separators and parses the result. Returns null for a null or missing
     * path, or on any read or parse error.
     */
    public final JSONObject readJsonLines(String uiinfoPath) {
        JSONObject jsonObject = null;

        if (uiinfoPath != null && (new File(uiinfoPath)).exists()) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(uiinfoPath)));
                try {
                    StringBuilder builder = new StringBuilder();
                    for (String s; (s = reader.readLine()) != null; ) {
                        builder.append(s);
                    }

                    jsonObject = new JSONObject(builder.toString());
                } finally {
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * The suffixes (1), (2) and (3) separate a missing file, an I/O error and any other error. The
     * failure is reported, and the caller carries on.
     */
    public final void copyVideoFile(final @NonNull InputSmartVideoComponent component, final EditCallback callback, final InputBean inputBean, String src, File dst) {
        try {
            FileUtils.copyFile(new File(src), dst);
        } catch (FileNotFoundException e) {
            callback.onFailure(component, new VideoEditException(appContext.getString(R.string.video_editor_copy_video_fail) + "(1)", e));
        } catch (IOException e) {
            callback.onFailure(component, new VideoEditException(appContext.getString(R.string.video_editor_copy_video_fail) + "(2)", e));
        } catch (Exception e) {
            callback.onFailure(component, new VideoEditException(appContext.getString(R.string.video_editor_copy_video_fail) + "(3)", e));
        }
    }

    public final boolean transcodeVideo(File srcVideo, File destVideo) {
        // One-element array so the subscriber lambda can write the result that this method
        // returns.
        final boolean[] transcodeOk = {false};
        try {
            final CountDownLatch latch = new CountDownLatch(1);
            final TranscodeHelper.Builder builder = TranscodeHelper.Builder.create();
            builder.paths(srcVideo.getAbsolutePath(), destVideo.getAbsolutePath());
            builder.audioMuted(true);
            // The transcode output has no audio. The method blocks until transcode2 emits its
            // result.
            builder.build()
                    .transcode2()
                    .subscribe(ok -> {
                        transcodeOk[0] = ok;
                        latch.countDown();
                    }, throwable -> {
                    });
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        return transcodeOk[0];
    }

    /**
     * 图片转视频
     *
     * @param src       原文件路径
     */
    public final void imageToVideo(final @NonNull InputSmartVideoComponent component, final EditCallback callback, final InputBean inputBean, String src, File dst) {
        // The temporary output name includes the component's hash code, and onEnd copies from this
        // path into dst.
        final String outputVideo = VideoEditOptions.getResAbsolutePath(baseDir, "img_to_video_wtp_" + component.hashCode() + ".mp4");
        final CountDownLatch latch = new CountDownLatch(1);
        final VideoComposer converter = new VideoComposer(appContext);
        // The image is rendered at 30 frames per second as a single segment.
        converter.setFrameRate(30f);
        converter.setMediaListener(new MediaListener() {

            @Override
            public void onError(int code, final String message) {
                transcodeFailed = true;
                // Failure is reported and the composer released on the main thread. The latch is
                // released there too, so the caller waits for that post.
                mainHandler.post(() -> {
                    callback.onFailure(component, new VideoEditException("图片转视频失败(" + code + "),", message));
                    converter.release();
                    latch.countDown();
                });
            }

            @Override
            public void onEnd() {
                converter.release();
                latch.countDown();
                // The latch is released before the copy is posted, so the copy to dst runs on the
                // main thread after the caller may already have moved on.
                mainHandler.post(() -> copyVideoFile(component, callback, inputBean, outputVideo, dst));
            }

            @Override
            public void onProgress(float progress) {
                Logger.infoFormat("InputSmartVideoHandler", "图片转视频进度: %.2f", progress);
            }

            @Override
            public void onExtraInfo(int type, String extra) {
            }
        });
        // Duration and frame size for the segment come from probing dst, the file the composer
        // then writes to.
        RawMediaInfo rawMediaInfo = MediaProbe.probe(dst.getAbsolutePath(), false);
        List<NamedValue> jsonList = new ArrayList<>();
        jsonList.add(new NamedValue(src, (float) rawMediaInfo.duration));
        converter.setSegments(jsonList);
        converter.setSize(rawMediaInfo.width, rawMediaInfo.height);
        converter.setOutputPath(dst.getAbsolutePath());
        converter.start();
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    public final boolean writeJsonFile(JSONObject jsonObject, String uiinfoPath) {
        // Returns false for a null or empty path or a null object, and also on write failure.
        if (uiinfoPath == null || uiinfoPath.length() == 0 || jsonObject == null) {
            return false;
        }

        try {
            FileWriter fileWriter = new FileWriter(uiinfoPath);
            try {
                // Every backslash is removed from the text. This turns the \/ that org.json writes
                // for slashes back into /.
                fileWriter.write(jsonObject.toString().replace("\\", ""));
            } finally {
                fileWriter.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public final JSONObject readJsonFile(String uiinfoPath) {
        JSONObject jsonObject = null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(uiinfoPath);

            StringBuilder sb = new StringBuilder();
            char[] tempChars = new char[1024];
            int charRead = 0;
            // Reads in 1024-character chunks until read returns -1.
            while ((charRead = fileReader.read(tempChars)) > 0) {
                sb.append(tempChars, 0, charRead);
            }
            String json = sb.toString();
            fileReader.close();
            jsonObject = new JSONObject(json);
        } catch (Exception e) {
            // Any read or parse error is reported and null is returned.
            JalveVan.getInstance().getReport().reportError(e);
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject;
    }

    public final void cropVideo(String originVideo, String croppedVideo, Rect rect, int videoWidth, int videoHeight) {
        // The original is moved aside so input and output can be the same path. For example,
        // /dir/0.mp4 is read from /dir/0_.mp4 while the cropped result is written to /dir/0.mp4.
        final String tmp = originVideo.replace(".mp4", "_.mp4");
        FileUtils.moveFile(originVideo, tmp);

        final CountDownLatch latch = new CountDownLatch(1);
        final TranscodeHelper.Builder builder = TranscodeHelper.Builder.create();
        builder.paths(tmp, croppedVideo);
        builder.audioMuted(true);
        // Crops to the given pixel rectangle, then scales to the template size, with audio muted.
        builder.cropRect(rect);
        builder.targetSize(new VideoSize(videoWidth, videoHeight));
        builder.build()
                .transcode2()
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // The latch is released on any emitted value, so the caller continues
                        // without checking the result.
                        latch.countDown();
                    }
                }, throwable -> {
                });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    public final boolean isMp4(String filePath) {
        if (filePath == null) {
            return false;
        }
        // The check is case-insensitive, so clip.MP4 counts as MP4.
        return filePath.toLowerCase().endsWith(".mp4");
    }
}
