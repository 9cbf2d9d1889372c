/*
 * Runs one template-editing session over a background video. open checks the video, records its
 * size, rejects configs whose minimum version is above the built-in one, and starts extracting the
 * video's audio into the session folder as the first output. addEffect passes a SessionRequest
 * through a chain of steps. On the io scheduler, createContext unpacks the effect package and
 * prepareInput stages the user's image, text, mask or font into it. On the main thread,
 * prepareEffect registers a filter with the engine and addContext stores the result. The
 * synchronized contexts list is the shared state that removal, transform updates, export and the
 * counting helpers read. close deletes the session folder.
 */
package app.velrenix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.dralavo.commonutil.util.AppCacheFileUtil;
import com.dralavo.velrenix.bean.EffectConfig;
import com.dralavo.velrenix.bean.EffectContext;
import com.dralavo.velrenix.bean.EffectItem;
import com.dralavo.velrenix.bean.EffectTransformInfo;
import com.dralavo.velrenix.bean.EffectWrapper;
import com.dralavo.velrenix.bean.EffectWrapper.TransformInfo;
import com.dralavo.velrenix.bean.ExportConfigEntity;
import com.dralavo.velrenix.bean.TemplateSessionConfig;
import com.dralavo.velrenix.post.bean.CustomTmpPostParam;
import com.dralavo.venus.VenusService;
import com.yy.bi.videoeditor.pojo.InputBean;

import androidx.annotation.Nullable;

import app.filecache.VideoMediaHelper;
import app.filecache.VideoMediaInfo;
import app.ar.filter.EffectEngine;
import app.velrenix.helper.EffectParamBuilder;
import app.velrenix.helper.FileHelper;
import app.video.convert.VersionNumber;

import app.media.engine.audio.AudioProcessor;
import com.zalsaza.mediarecord.MediaListener;
import app.editor.util.BitmapUtils;
import app.media.util.FileUtils;
import app.common.util.DownloadTagUtil;
import app.log.Logger2;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import tv.athena.core.axis.Axis;
import tv.athena.util.RuntimeInfo;

/**
 * 会话类
 *
 */

public class TemplateSession {

    private static final String TAG = "TemplateSession";

    public interface SessionListener {

    }

    /**
     * 会话ID
     */
    @SuppressWarnings("WeakerAccess")
    public final int sessionId;

    /**
     * Set by open and cleared by close with compareAndSet, so only one of two racing callers
     * proceeds. It stays set when open returns -2, -3 or -4, so another open returns -1 until
     * close runs.
     */
    public AtomicBoolean opened = new AtomicBoolean(false);

    /**
     * 工程文件
     */
    @SuppressWarnings("WeakerAccess")
    public SessionFiles files;

    /**
     * 上下文
     */
    public final List<EffectContext> contexts = Collections.synchronizedList(new ArrayList<EffectContext>());

    //region 背景视频相关
    @SuppressWarnings("WeakerAccess")
    public long bgVideoId;

    /**
     * Assigned in open only after the file is found to exist. buildPostParam dereferences it, so
     * that method needs a successful open first.
     */
    @SuppressWarnings("WeakerAccess")
    public File bgVideoFile;

    /**
     * Must be non-null before addEffect or any transform conversion, because those multiply or
     * divide by its width and height. open stores it only after checking that both are nonzero,
     * which keeps those divisions defined.
     */
    @SuppressWarnings("WeakerAccess")
    public BgVideoInfo bgInfo;

    /**
     * The extracted audio file. resetOutput falls back to this value after setOutput has replaced
     * outputFile.
     */
    public File baseOutput;
    /**
     * Volatile because setOutput and resetOutput may write it on one thread while getOutput reads
     * it on another.
     */
    public volatile File outputFile;

    public int patternId;

    public List<EffectConfig> configs;

    //endregion

    public EffectParamBuilder wrapperFactory = new EffectParamBuilder();

    public FileHelper inputHelper = new FileHelper();

    public EffectParamBuilder effectHelper = new EffectParamBuilder();

    /**
     * SessionFiles deletes any existing folder with this id and creates an empty one, so two
     * sessions built with the same id share and clear one folder.
     */
    public TemplateSession(int sessionId) {
        this.sessionId = sessionId;
        files = new SessionFiles(sessionId);
    }

    /**
     * Final engine step, run on the main thread. It registers a filter of the wrapper's type and
     * builds its parameter map from the unpacked effect directory. The effect file name comes from
     * the item's video input and falls back to "effect0.ofeffect" when the config, item, video
     * input or its name is null.
     */
    private SessionRequest prepareEffect(SessionRequest request) throws Exception {
        // The id the engine returns becomes the wrapper's effect id, which removeContext,
        // updateTransform and findContext later match on.
        int effectId = request.input.addFilter(request.context.wrapper.getYmrFilterType(), "-1");
        request.context.wrapper.setEffectId(effectId);

        String effectName = "effect0.ofeffect";
        if (request.config != null
                && request.config.item != null
                && request.config.item.getVideoInput() != null) {
            effectName = request.config.item.getVideoInput().videoEffect;
            if (effectName == null) {
                effectName = "effect0.ofeffect";
            }
        }

        File dirFile = new File(request.context.wrapper.getEffectDir());

        // The chosen name is resolved inside the unpacked effect directory, so a name from the
        // item cannot point outside the package unless it contains path separators.
        File effectFile = new File(dirFile, effectName);
        HashMap<Integer, Object> effect = wrapperFactory.buildFilterParams(dirFile, effectFile, request.context);
        request.input.setParams(effectId, effect);

        return request;
    }


    /**
     * Only the first entry of the item's input list is used. A missing or empty list leaves
     * inputBean null, and that skips the segmentation, text and font branches below.
     */
    private SessionRequest prepareInput(SessionRequest request) throws Exception {
        InputBean inputBean = null;
        EffectItem effectItem = request.config.item;
        if (effectItem != null && effectItem.getInputList() != null && effectItem.getInputList().size() > 0) {
            inputBean = effectItem.getInputList().get(0);
        }

        //cutoutStatus 未设置(为 0)时按输入类型补全
        if (request.context.config.cutoutStatus == 0) {
            if (inputBean != null && ("segmentimage".equals(inputBean.type) || "headsegmentimage".equals(inputBean.type))) {
                request.context.config.cutoutStatus = 1;
            } else {
                request.context.config.cutoutStatus = 2;
            }
        }

        // Status 1 replaces the input with a segmented PNG. Any other status passes the path
        // through unchanged. For example, an input type of "headsegmentimage" sets status 1 above
        // and goes to the head cut-out.
        if (request.context.config.cutoutStatus == 1) {
            // processSegment returns the original path on every failure, so processedInputPath is
            // still set when cutting out fails.
            request.context.processedInputPath = processSegment(request.config.inputPath,
                    inputBean);
        } else {
            request.context.processedInputPath = request.config.inputPath;
        }

        // 将视频或者图片拷贝到素材包
        if (request.context.config.inputType == 1) {
            // The processed file is copied under a name resolved from the input list. If no name
            // resolves, nothing is copied, but the mask step below still runs.
            String tmpName = inputHelper.resolveInputPath(request.context.wrapper.getEffectDir(),
                    effectItem != null ? effectItem.getInputList() : null);
            if (tmpName != null) {
                inputHelper.copyFile(request.context.processedInputPath, tmpName);
            }
            //将制作好的mask拷贝到素材目录下
            processMaskSegment(request.config.inputPath, request.context.wrapper.getEffectDir(), inputBean);
        }
        // 将输入文字写入素材包
        else if (request.context.config.inputType == 3) {
            if (inputBean != null) {
                effectHelper.applyKeysToEffectFile(inputBean, request.context.wrapper.getEffectDir(), request.config.inputText);
            }
        }

        // 将字体copy到素材包
        if (effectItem != null && effectItem.getFontPath() != null) {
            if (inputBean != null && inputBean.fontPath != null && request.context.wrapper.getEffectDir() != null) {
                File fromFont = new File(effectItem.getFontPath());
                File targetFont = new File(request.context.wrapper.getEffectDir(), inputBean.fontPath);
                try {
                    FileUtils.copyFile(fromFont, targetFont);
                } catch (IOException e) {
                    Logger2.error(TAG, "copy font file failed.[" + inputBean.fontPath + "],[" + effectItem.getFontPath() + "]");
                }
            }
        }
        return request;
    }

    /**
     * The last step of the addEffect chain. A context is stored only after every earlier step has
     * finished without throwing.
     */
    private EffectContext addContext(SessionRequest request) throws Exception {
        contexts.add(request.context);
        return request.context;
    }

    /**
     * Removes the first context whose wrapper has this effect id and deletes that effect's
     * unpacked directory. It returns false when no context matches. It holds the list lock so it
     * cannot run at the same moment as other locked readers.
     */
    private Boolean removeContext(Integer id) throws Exception {
        boolean removed = false;
        synchronized (contexts) {
            Iterator<EffectContext> iterator = contexts.iterator();
            while (iterator.hasNext()) {
                EffectContext next = iterator.next();
                if (next.wrapper.getEffectId() == id) {
                    iterator.remove();
                    files.deleteEffectDir(next.wrapper);
                    removed = true;
                    break;
                }
            }
        }
        return removed;
    }


    /**
     * Finds the context with the wrapper's effect id and copies the wrapper's pixel transforms
     * back into that context's config as fractions of the background size. It returns false when
     * no id matches.
     */
    private Boolean updateTransform(EffectWrapper wrapper) throws Exception {
        boolean succ = false;

        synchronized (contexts) {
            EffectContext single = null;
            Iterator<EffectContext> iterator = contexts.iterator();
            while (iterator.hasNext()) {
                single = iterator.next();
                // single keeps the last element visited even when nothing matches, so the succ
                // flag, not single alone, decides whether to copy.
                if (single.wrapper.getEffectId() == wrapper.getEffectId()) {
                    succ = true;
                    break;
                }
            }
            if (succ && single != null) {
                copyTransform(wrapper.getInnerTransformInfo(), single.config.inner);
                copyTransform(wrapper.getOuterTransformInfo(), single.config.outer);
            }
        }
        return succ;
    }


    /**
     * Builds a fresh context. It unpacks the package into a new numbered folder and creates a
     * wrapper sized to the background video. A missing folder throws, which ends the addEffect
     * stream with an error.
     */
    private SessionRequest createContext(SessionRequest request) throws Exception {
        request.context = new EffectContext();
        EffectConfig.Builder config = new EffectConfig.Builder(request.config);
        File effectDir = files.createEffectDir(request.config.item);
        if(effectDir == null || !effectDir.exists()){
            throw new RuntimeException("拷贝资源包到工作目录失败");
        }

        request.context.wrapper = wrapperFactory.createEffectWrapper(effectDir.getAbsolutePath() ,
                bgInfo.rotation * 1000,
                bgInfo.width,
                bgInfo.height,
                request.config.inputType);


        // A transform given in the config is converted from fractions to pixels for the wrapper.
        // Without one, the wrapper's default is written back into the config as fractions, so both
        // sides end up holding the same position.
        if (request.config.inner != null) {
            request.context.wrapper.setInnerTransformInfo(toWrapperTransform(true, request.config.inner));
        } else {
            config.setInnerTransformInfo
                    (toTransformInfo(request.context.wrapper.getInnerTransformInfo()));
        }

        if (request.config.outer != null) {
            request.context.wrapper.setOuterTransformInfo(toWrapperTransform(false, request.config.outer));
        } else {
            config.setOuterTransformInfo(toTransformInfo(request.context.wrapper.getOuterTransformInfo()));
        }

        // Built only after the transform setters above, so the stored config includes any defaults
        // taken from the wrapper.
        request.context.config = config.build();
        return request;
    }


    /**
     * 打开会话
     * <p>
     * WorkerThread
     *
     * @return 0 成功 否则失败
     */
    public int open(TemplateSessionConfig sessionConfig) {
        if (!opened.compareAndSet(false, true)) {
            Logger2.warn(TAG, "该会话已经打开");
            return -1;
        }
        // Return codes: 0 success, -1 already open, -2 video file missing, -3 media info
        // unreadable or zero-sized, -4 configured minimum version above the built-in version.
        bgVideoId = sessionConfig.bgVideoId;
        File videoFile = new File(sessionConfig.bgVideoPath);
        if (!videoFile.exists()) {
            Logger2.error(TAG, "背景视频文件不存在");
            return -2;
        }
        bgVideoFile = videoFile;
        VideoMediaInfo mediaInfo = VideoMediaHelper.INSTANCE.getVideoInfo(bgVideoFile.getAbsolutePath());
        if (mediaInfo == null || mediaInfo.getWidth() == 0 || mediaInfo.getHeight() == 0) {
            Logger2.error(TAG, "获取背景视频信息失败");
            return -3;
        }

        bgInfo = new BgVideoInfo(mediaInfo, bgVideoId, bgVideoFile);

        // min_version 高于当前版本时不执行
        if (!TextUtils.isEmpty(sessionConfig.minVersion)) {
            // An empty minVersion skips the check. Otherwise the configured version must compare
            // less than or equal to the built-in string for open to continue.
            VersionNumber needVersion = new VersionNumber(sessionConfig.minVersion);
            VersionNumber currentVersion = new VersionNumber("4.9.2.1-SNAPSHOT");
            if (needVersion.compareTo(currentVersion) > 0) {
                Logger2.error(TAG, "当前App的of版本过低 配置版本:%s 当前版本：%s", needVersion.getVersionString(), currentVersion.getVersionString());
                return -4;
            }
        }

        // default_bg.wav
        final File audioFile = files.getDefaultBgFile();
        if (audioFile.exists())
            audioFile.delete();
        AudioProcessor audioProcessor = new AudioProcessor();

        // The callbacks only log. open returns 0 whatever the extraction reports, so callers
        // cannot learn about audio failures from the return value.
        audioProcessor.setMediaListener(new MediaListener() {
            @Override
            public void onProgress(float percent) {
            }

            @Override
            public void onError(int code, String name) {
                Logger2.exception(TAG, new Exception("AudioProcess onError failed, code=" + code + ",msg=" + name));
            }

            @Override
            public void onEnd() {
                Logger2.info(TAG, "AudioProcess onEnd");
                Logger2.info(TAG, audioFile + (audioFile.exists() ? " exist" : " not exist"));
            }

            @Override
            public void onExtraInfo(int what, String extra) {
                Logger2.info(TAG, "AudioProcess onExtraInfo, code=" + what + ",msg=" + extra);
            }
        });
        audioProcessor.extractAudio(bgVideoFile.getAbsolutePath(), audioFile.getAbsolutePath());
        // Both fields point at the extracted audio, so resetOutput later restores exactly this
        // file.
        baseOutput = audioFile;
        outputFile = audioFile;
        patternId = sessionConfig.patternId;
        configs = sessionConfig.configs;
        return 0;
    }

    /**
     * 生成蒙版并拷贝到素材目录
     *
     * @param inputPath 输入图片路径
     */
    public final void processMaskSegment(String inputPath, String effectDir, InputBean inputBean) {
        // Only sky and hair masks are produced here. Sky is chosen before hair, and when neither
        // is set the method returns without touching any file.
        if (inputPath == null || effectDir == null || inputBean == null) {
            Logger2.error(TAG, "processMaskSegment inputPath == null or effectDir == null or inputBean == null");
            return;
        }
        String fetchMaskKey = null;
        if (!TextUtils.isEmpty(inputBean.sky)) {
            fetchMaskKey = "mask_sky";
        } else if (!TextUtils.isEmpty(inputBean.hair)) {
            fetchMaskKey = "mask_hair";
        }
        if (fetchMaskKey == null) {
            return;
        }
        File input = new File(inputPath);
        if (!input.exists()) {
            Logger2.error(TAG, "processMaskSegment " + inputPath + " is not exists");
            return;
        }
        File workingDir = new File(effectDir);
        if (!workingDir.exists() || !workingDir.isDirectory()) {
            Logger2.error(TAG, "processMaskSegment " + effectDir + " is not exists or is not directory");
            return;
        }
        // The mask file name includes a hash of the path and modification time. Reprocessing an
        // unchanged image reuses the cached PNG and skips decoding, while an edited image gets a
        // new name.
        File outputFile = maskFile(fetchMaskKey, input);
        Bitmap bitmap = null;
        Bitmap raw = null;
        if (!outputFile.exists()) {
            // Decoding is bounded by the screen size to limit memory. When the cached mask already
            // exists, raw stays null and no decoding is done.
            DisplayMetrics dm = RuntimeInfo.getAppContext().getResources().getDisplayMetrics();
            raw = BitmapUtils.decodeFile(input, dm.widthPixels, dm.heightPixels);
        }
        // If no segmentation service is registered, bitmap stays null, nothing is written, and the
        // method copies only a mask that was already cached.
        VenusService venusService = Axis.Companion.getService(VenusService.class);
        if (!TextUtils.isEmpty(inputBean.sky) && !outputFile.exists()) {
            if (venusService != null) {
                bitmap = venusService.fetchSky(raw);
            }
            if (bitmap == null) {
                Log.d(TAG, "processMaskSegment fetchSky failed!");
            }
        } else if (!TextUtils.isEmpty(inputBean.hair) && !outputFile.exists()) {
            if (venusService != null) {
                bitmap = venusService.fetchHair(raw);
            }
            if (bitmap == null) {
                Log.d(TAG, "processMaskSegment fetchHair failed!");
            }
        } else if (!TextUtils.isEmpty(inputBean.clothes) && !outputFile.exists()) {
            if (venusService != null) {
                bitmap = venusService.fetchClothes(raw);
            }
            if (bitmap == null) {
                Log.d(TAG, "processMaskSegment fetchHair failed!");
            }
        }
        if (bitmap != null) {
            try (FileOutputStream os = new FileOutputStream(outputFile)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The mask lands in the effect directory under the file name held by the sky field, or by
        // the hair field when sky is empty.
        if (outputFile.exists()) {
            String workPathName = !TextUtils.isEmpty(inputBean.sky) ? inputBean.sky : inputBean.hair;
            File workingFile = new File(workingDir, workPathName);
            try {
                FileUtils.copyFile(outputFile, workingFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理切图等
     *
     * @return 切图成功的路径
     */
    public final String processSegment(String inputPath, InputBean inputBean) {
        // Returns the input path unchanged when an argument is null, the file is missing, decoding
        // fails, segmentation fails or writing fails, so callers always get a path back.
        if (inputPath == null || inputBean == null) {
            Logger2.error(TAG, "processSegment inputPath == null or effectDir == null or inputBean == null");
            return inputPath;
        }
        File input = new File(inputPath);
        if (!input.exists()) {
            Logger2.error(TAG, "processSegment " + inputPath + " is not exists");
            return inputPath;
        }

        // The cache name starts with the input type, for example "segmentimage_<hash>.png". An
        // existing file skips segmentation and is only refitted.
        File outputFile = maskFile(inputBean.type, input);
        if (outputFile.exists()) {
            return fitSize(outputFile, inputBean.width, inputBean.height);
        }

        DisplayMetrics dm = RuntimeInfo.getAppContext().getResources().getDisplayMetrics();
        Bitmap raw = BitmapUtils.decodeFile(input, dm.widthPixels, dm.heightPixels);
        if (raw == null) {
            Logger2.error(TAG, "processSegment decodeBitmap failed." + inputPath);
            return inputPath;
        }
        VenusService venusService = Axis.Companion.getService(VenusService.class);
        Bitmap bitmap = null;
        // "headsegmentimage", compared ignoring case, uses the head cut-out. Every other type,
        // including "segmentimage", uses background removal.
        if ("headsegmentimage".equalsIgnoreCase(inputBean.type)) {
            if (venusService != null) {
                bitmap = venusService.fetchHeadV2(raw);
            }
            if (bitmap == null) {
                Logger2.error(TAG, "processSegment fetchHead failed." + inputPath);
                return inputPath;
            }
        } else {
            if (venusService != null) {
                bitmap = venusService.removeBackground(raw);
            }
            if (bitmap == null) {
                Logger2.error(TAG, "processSegment removeBackground failed." + inputPath);
                return inputPath;
            }
        }
        try {
            FileOutputStream os = new FileOutputStream(outputFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            } finally {
                os.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The partly written PNG is deleted so a later call does not mistake it for a finished
            // cached result.
            outputFile.delete();
            return inputPath;
        }
        // Pads the cut-out to the width and height the input bean declares, or returns the
        // unpadded path if fitting fails.
        return fitSize(outputFile, inputBean.width, inputBean.height);
    }

    /**
     * 移除特效
     *
     * @param id 特效id
     * @return 是否移除成功
     */
    public Observable<Boolean> removeEffectAsync(final int id) {
        // No scheduler is set, so the removal and the folder deletion run on whatever thread
        // subscribes. The stream emits true or false, or an error if removeContext throws.
        return Observable.just(id)
                .map(integer -> removeContext(integer));
    }

    /**
     * 取消输出
     */
    public void resetOutput() {
        outputFile = baseOutput;
    }

    /**
     * 设置输出路径
     *
     * @param file 路径
     */
    public boolean setOutput(File file) {
        // Accepts only an existing file. Otherwise the current output is kept and false is
        // returned.
        if (file != null && file.exists()) {
            outputFile = file;
            return true;
        }
        return false;
    }

    /**
     * 更新位置信息
     *
     * @param wrapper wrapper
     * @return 是否更新成功
     */
    public Observable<Boolean> updateTransformAsync(final EffectWrapper wrapper) {
        // fromCallable delays the lookup until subscription. Any exception is logged and turned
        // into false, so subscribers never get an error from this stream.
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return updateTransform(wrapper);
            }
        }).onErrorReturn(throwable -> {
            Logger2.logThrowable(TAG, throwable, "updateTransformInfo fail");
            return false;
        });
    }

    /**
     * 添加一个特效到场景中
     * <p>
     * CalledByIO
     * <p>
     * WorkerThread
     *
     * @param engine 引擎
     * @param config 配置
     */
    public Observable<EffectContext> addEffect(final EffectEngine engine,
                                      final EffectConfig config) {
        // One request object carries the engine, the config and the context being built through
        // every stage.
        SessionRequest request = new SessionRequest();
        request.input = engine;
        request.config = config;
        // createContext and prepareInput run on the io scheduler, where they do file work.
        // prepareEffect and addContext run on the main thread, where the engine is called. An
        // exception in any stage ends the stream and the context is never stored.
        return
                Observable.just(request)
                        .observeOn(io.reactivex.schedulers.Schedulers.io())
                        .map(item -> createContext(item))
                        .map(item -> prepareInput(item))
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .map(item -> prepareEffect(item))
                        .map(item -> addContext(item));
    }

    /**
     * 关闭会话, 删除工程文件
     * <p>
     * WorkerThread
     */
    public void close() {
        // Acts only when the session is open, and clears the flag so open can pass its first check
        // again.
        if (!opened.compareAndSet(true, false)) {
            return;
        }
        if (files != null) {
            files.deleteAll();
        }
    }

    /**
     * 转换
     *
     * @param transformInfo 输入信息
     * @return wrapper使用的TransformInfo
     */
    public final TransformInfo toWrapperTransform(boolean inner, EffectTransformInfo transformInfo) {
        // Converts fractions of the background size to pixels. For example, x 0.25 on a 1080-wide
        // video gives 270. Inner transforms get type 1 and outer transforms type 0.
        if (transformInfo == null) {
            return null;
        }
        TransformInfo info = new TransformInfo();
        info.setX(transformInfo.x * bgInfo.width);
        info.setY(transformInfo.y * bgInfo.height);
        info.setRotate(transformInfo.rotate);
        info.setScale(transformInfo.scale);
        info.setType(inner ? 1 : 0);
        return info;
    }

    public final EffectTransformInfo toTransformInfo(TransformInfo transformInfo) {
        if (transformInfo == null) {
            return null;
        }
        EffectTransformInfo info = new EffectTransformInfo();
        // The reverse of toWrapperTransform: 270 pixels on a 1080-wide video gives 0.25. It relies
        // on bgInfo dimensions being nonzero, which open ensures.
        info.x = transformInfo.getX() / bgInfo.width;
        info.y = transformInfo.getY() / bgInfo.height;
        info.rotate = transformInfo.getRotate();
        info.scale = transformInfo.getScale();
        return info;
    }

    /**
     * Same scaling as toTransformInfo, but written into an existing object. A null source leaves
     * the target unchanged.
     */
    public final void copyTransform(final TransformInfo src, final EffectTransformInfo tar) {
        if (src == null)
            return;
        tar.x = src.getX() / bgInfo.width;
        tar.y = src.getY() / bgInfo.height;
        tar.rotate = src.getRotate();
        tar.scale = src.getScale();
    }

    /**
     * 导出工程
     * <p>
     * WorkerThread
     *
     * @return 导出json
     */
    public final String exportConfig() {
        // Serializes each context's effect id, type and inner and outer transforms under the list
        // lock. A context without an item gets id 0 and an empty type. Any exception is reported
        // to Crashlytics and yields an empty string.
        try {
            synchronized (contexts) {
                List<ExportConfigEntity> configs = new ArrayList<>(contexts.size());
                for (EffectContext context : contexts) {
                    ExportConfigEntity config = new ExportConfigEntity();
                    if (context.config.item != null) {
                        config.effId = context.config.item.getId();
                        config.effType = context.config.item.getEffType();
                    } else {
                        config.effId = 0;
                        config.effType = "";
                    }
                    config.in = context.config.inner;
                    config.out = context.config.outer;
                    configs.add(config);
                }
                return new Gson().toJson(configs);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Logger2.errorThrowable(TAG, e, "exportConfig fail");
            return "";
        }
    }

    public CustomTmpPostParam buildPostParam(String resultPath) {
        CustomTmpPostParam postParam = new CustomTmpPostParam();

        // An empty session exports "[]", which is not empty, so a post parameter is still built.
        // Only an export failure returns null here.
        String config = exportConfig();
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        postParam.setConfig(config);
        postParam.setBgVideoId(bgVideoId);
        postParam.setBgVideoLocalPath(bgVideoFile.getAbsolutePath());
        // Uses the highest engine version among the added effects, so the post records what all of
        // them need.
        postParam.setMinVersion(getMinVersion());
        postParam.setEffectResultVideoPath(resultPath);
        return postParam;
    }

    /**
     * 将图片按比例居中绘制到 x * y 的画布上, 失败时返回原路径
     */
    public final String fitSize(File src, int x, int y) {

        // Output goes next to the source with ".fitsize" appended. An old output that cannot be
        // deleted makes the method return the source path instead.
        String outPath = src.getAbsolutePath() + ".fitsize";

        final File targetFile = new File(outPath);
        if (targetFile.exists()) {
            // 已存在则重新写一份
            if (!targetFile.delete()) {
                return src.getAbsolutePath();
            }
        }
        try (FileOutputStream os = new FileOutputStream(targetFile)) {
            Bitmap bitmap = BitmapUtils.decodeFile(src, x, y);

            // 创建和目标相同大小的图片
            Bitmap output = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            // 计算缩放比例
            float scale = Math.min(output.getWidth() * 1.0f / bitmap.getWidth(),
                    output.getHeight() * 1.0f / bitmap.getHeight());
            Rect src1 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect dst1 = new Rect(0, 0, (int) (bitmap.getWidth() * scale),
                    (int) (bitmap.getHeight() * scale));
            dst1.offsetTo(output.getWidth() / 2 - dst1.width() / 2,
                    output.getHeight() / 2 - dst1.height() / 2);
            canvas.drawBitmap(bitmap, src1, dst1, null);
            output.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (Throwable ignore) {
            return src.getAbsolutePath();
        }

        return outPath;
    }

    /**
     * Builds "<prefix>_<hash>.png" in the session folder. Because the hash covers both path and
     * modification time, processSegment and processMaskSegment share one cache keyed by image and
     * purpose.
     */
    public final File maskFile(String prefix, File src) {
        StringBuilder strBuilder = new StringBuilder().append(prefix);
        strBuilder.append("_").append(DownloadTagUtil.hash(src.getAbsolutePath() + "_" + src.lastModified())).append(".png");
        return new File(files.dir, strBuilder.toString());
    }

    // region 辅助函数
    public File getOutput() {
        return outputFile;
    }

    public File getBgVideoFile() {
        return bgVideoFile;
    }

    public BgVideoInfo getBgInfo() {
        return bgInfo;
    }

    /**
     * Linear search by effect id under the list lock. Returns null when no context matches.
     */
    public EffectContext findContext(int id) {
        synchronized (contexts) {
            for (EffectContext context : contexts) {
                if (id == context.wrapper.getEffectId()) {
                    return context;
                }
            }
        }
        return null;
    }

    /**
     * 特效数量
     *
     * @return 数量
     */
    public int getContextCount() {
        return contexts.size();
    }

    /**
     * 特效配置的ids
     *
     * @return s
     */
    public String getItemIds() {
        // Joins the ids of contexts that have an item with commas, for example "12,34". Contexts
        // without an item are skipped, and an empty list gives an empty string.
        synchronized (contexts) {
            StringBuilder builder = new StringBuilder();
            boolean isFirst = true;
            for (EffectContext context : contexts) {
                if (context.config != null && context.config.item != null) {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        builder.append(",");
                    }
                    builder.append(context.config.item.getId());
                }
            }
            return builder.toString();
        }
    }

    /**
     * 输出的文件
     *
     * @return 输出的文件
     */
    public File getExportFile() {
        return files.createExportFile();
    }

    @Nullable
    public List<EffectContext> getContexts() {
        return contexts;
    }

    /**
     * Counts contexts whose input type is 1. countInputs counts any nonzero type.
     */
    public int countType1() {
        synchronized (contexts) {
            int i = 0;
            for (EffectContext ctx : contexts) {
                if (ctx.config != null && ctx.config.inputType == 1) {
                    i++;
                }
            }
            return i;
        }
    }

    public List<EffectConfig> getConfigs() {
        return configs;
    }

    public int countInputs() {
        synchronized (contexts) {
            int i = 0;
            for (EffectContext ctx : contexts) {
                if (ctx.config != null && ctx.config.inputType != 0) {
                    i++;
                }
            }
            return i;
        }
    }

    /**
     * Returns the highest output bitrate among the contexts. An empty list, or any context missing
     * its item or video output, gives 1200 for the whole result.
     */
    public int maxBitrate() {
        synchronized (contexts) {
            if (contexts.isEmpty())
                return 1200;
            try {
                int maxBitrate = contexts.get(0).config.item.getVideoOutput().bps;
                for (EffectContext ctx : contexts) {
                    if (ctx.config.item.getVideoOutput().bps > maxBitrate)
                        maxBitrate = ctx.config.item.getVideoOutput().bps;
                }
                return maxBitrate;
            } catch (Exception e) {
                return 1200;
            }
        }
    }

    public int getPatternId() {
        return patternId;
    }

    /**
     * Returns the highest engine version among the contexts. An empty list or any parse failure
     * gives "0.0.0".
     */
    public String getMinVersion() {
        synchronized (contexts) {
            if (contexts.isEmpty())
                return "0.0.0";
            try {
                VersionNumber maxVersion = new VersionNumber
                        (contexts.get(0).wrapper.getOfVersion());
                VersionNumber tmp;
                for (EffectContext ctx : contexts) {
                    tmp = new VersionNumber(ctx.wrapper.getOfVersion());
                    if (maxVersion.compareTo(tmp) < 0)
                        maxVersion = tmp;
                }

                return maxVersion.getVersionString();
            } catch (Exception e) {
                return "0.0.0";
            }
        }
    }

    @Nullable
    public EffectContext findInputContext() {
        if (contexts == null || contexts.size() <= 0) {
            return null;
        }

        synchronized (contexts) {
            for (int i = contexts.size() - 1; i >= 0; i--) {
                EffectContext ctx = contexts.get(i);
                if (ctx.config != null) {
                    if (ctx.config.inputType == 1 ||
                            ctx.config.inputType == 2) {
                        return ctx;
                    }
                }
            }
            return null;
        }

    }

    public int countType2() {
        synchronized (contexts) {
            int i = 0;
            for (EffectContext ctx : contexts) {
                if (ctx.config != null && ctx.config.inputType == 2) {
                    i++;
                }
            }
            return i;
        }
    }

    // endregion

    // region 内部类
    public static class BgVideoInfo {
        public final int width;
        public final int height;
        public final int rotation;
        public final long bgVideoId;

        public BgVideoInfo(VideoMediaInfo videoInfo, long bgVideoId, File file) {
            this.bgVideoId = bgVideoId;
            this.width = videoInfo.getWidth();
            this.height = videoInfo.getHeight();
            this.rotation = videoInfo.getDuration();
        }
    }

    /**
     * Owns the session's folder under ".templateSession" in the app cache, falling back to the
     * context cache directory. counter numbers the effect subfolders 1, 2, 3 and so on within one
     * session.
     */
    public static class SessionFiles {

        public int sessionId;
        public File dir;
        public AtomicInteger counter = new AtomicInteger(0);

        public SessionFiles(int id) {
            this.sessionId = id;
            File workplaceDir = AppCacheFileUtil.getCacheDir(".templateSession");
            if (workplaceDir == null) {
                workplaceDir = new File(RuntimeInfo.getAppContext().getCacheDir(), ".templateSession");
            }
            if (!workplaceDir.exists()) {
                workplaceDir.mkdirs();
            }
            File sessionFolder = new File(workplaceDir, String.valueOf(id));
            if (sessionFolder.exists()) {
                FileUtils.deleteFile(sessionFolder);
            }
            sessionFolder.mkdirs();
            dir = sessionFolder;
        }

        /**
         * An item with a nonzero id has its package unzipped into the next numbered folder. An
         * unzip result of 0 is treated as failure: the zip file is deleted and IOException is
         * thrown. A null item or id 0 uses the bundled default asset instead.
         */
        public File createEffectDir(EffectItem item) throws IOException {
            int index = counter.incrementAndGet();
            File parent = new File(dir, String.valueOf(index));
            parent.mkdirs();
            int result = 0;
            if (item != null && item.getId() != 0) {
                File tmp = new File(item.getEffectZipPath());
                result = FileUtils.unzip(tmp.getPath(), parent.getAbsolutePath());
                if (result == 0) {
                    // 解压失败
                    if (tmp.exists()) {
                        tmp.delete();
                    }
                    throw new IOException();
                }
            } else {
                FileUtils.copyAsset(RuntimeInfo.getAppContext(), "default_effect.zip", parent.getAbsolutePath());
            }

            return parent;
        }

        /**
         * Removes the whole session folder, including effect folders, cached masks and the
         * extracted audio.
         */
        public void deleteAll() {
            if (dir != null) {
                FileUtils.deleteFile(dir);
            }
        }

        public File getDefaultBgFile() {
            return new File(dir, "default_bg.wav");
        }

        /**
         * Export files go in an "export" folder beside the session folders, so deleteAll does not
         * remove them. Names join the current milliseconds and the session id, and a clash deletes
         * the older file.
         */
        public File createExportFile() {
            File rootDir = new File(dir.getParentFile(), "export");
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
            File file = new File(rootDir, String.format(Locale.US, "%d_%d.mp4", System.currentTimeMillis(), sessionId));
            if (file.exists()) {
                file.delete();
            }
            return file;
        }


        public void deleteEffectDir(EffectWrapper wrapper) {
            File workDir = new File(wrapper.getEffectDir());
            FileUtils.deleteFile(workDir);
        }
    }

    /**
     * A mutable carrier for addEffect. context is null until createContext fills it in.
     */
    public static class SessionRequest {
        public EffectEngine input;
        public EffectConfig config;
        public EffectContext context;
    }
}
