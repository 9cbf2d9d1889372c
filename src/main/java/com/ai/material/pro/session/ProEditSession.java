/*
 * Manages one editing session that layers packaged effects onto a timeline, each effect on its own
 * video track, and saves those effects so they can be restored later. The public steps
 * prepareEffectParams, processEffectInput and buildEffectTrack each take and return an
 * AddEffectParams. addEffect drives an RxJava chain whose last stage registers the resulting
 * EffectContext in mEffectContextList. Three stores are kept in step: that list,
 * proEditInputBeanMap and skyInputConfig. Each effect's track id links its context, its TrackItem
 * and its timeline track. Transforms exist in two forms, pixel values in the EffectWrapper and
 * timeline-relative ratios in the EffectConfig, and the conversion between them uses
 * mSkyTimelineInfo, which must be set before any conversion runs.
 */
package com.ai.material.pro.session;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ai.material.pro.bean.EffectConfig;
import com.ai.material.pro.bean.EffectContext;
import com.ai.material.pro.bean.EffectItem;
import com.ai.material.pro.bean.EffectTransformInfo;
import com.ai.material.pro.bean.EffectWrapper;
import com.ai.material.pro.post.bean.ProEditExportParam;
import com.ai.material.pro.bean.ProSessionConfig;
import com.ai.material.pro.util.EffectDataParser;
import com.ai.material.pro.util.Version;
import com.ai.material.pro.util.ZipUtilNoRootDir;
import com.google.gson.reflect.TypeToken;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.pojo.timeline.EffectBean;
import com.yy.skymedia.SkyEffectDescriptor;
import com.yy.skymedia.SkyResource;
import com.yy.skymedia.SkyTimeRange;
import com.yy.skymedia.SkyTimeline;
import com.yy.skymedia.SkyTrack;
import com.yy.skymedia.SkyTrackLayout;
import com.yy.skymedia.SkyTransform2D;
import com.yy.skymedia.SkyVec2D;
import com.yy.skymedia.SkyVideoClip;
import com.yy.skymedia.SkyVideoTrack;

import androidx.annotation.Nullable;

import app.timeline.TimelineController;
import app.jalvevan.JalveVan;
import app.jalvevan.VenusService2;
import f.k0.a.a.meta.config.EffectConfig2;
import f.k0.a.a.meta.config.EffectConfig2.TrackItem;
import app.media.util.FileUtils;
import app.media.util.GsonUtils;
import app.editor.util.BitmapUtils;

import app.lyric.util.OrangeFilterUtil2;

import app.effect.session.EffectAddApplier;
import app.effect.session.EffectAddWithListener;
import app.effect.session.EffectFinishApplier;
import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import app.util4.FileUtil2;

import app.log.Logger;

import tv.athena.util.RuntimeInfo;

/**
 * Not confined to one thread: mEffectContextList is a synchronized list and compound reads or
 * removals lock on it, while the other fields have no lock of their own.
 */
public class ProEditSession {
    private static final String TAG = "ProEditSession";

    /**
     * Mutable carrier handed from step to step while an effect is added; its private constructor
     * means only ProEditSession code creates it, as addEffect does.
     */
    public static class AddEffectParams {
        public TimelineController timelineSession;
        public EffectConfig config;
        public EffectContext context;

        /**
         * Chooses the clip resource in buildEffectTrack: 0 gives an empty gap clip and any other
         * value the packet's input image; addEffect overwrites the default of 1 with
         * config.inputType.
         */
        public int skyInputResType = 1;

        private AddEffectParams() {}
    }

    /**
     * Copies the effect packet into the workspace, parses it against the timeline's duration and
     * size, and reconciles the inner and outer transforms. Any earlier params.context is replaced.
     * Requires params.config and mSkyTimelineInfo to be set, because the ratio conversions
     * multiply and divide by its width and height. Throws when the packet copy leaves nothing at
     * the returned path.
     */
    public AddEffectParams prepareEffectParams(TimelineController timelineSession,
                                                AddEffectParams params) throws Exception {
        params.context = new EffectContext();
        // The builder is seeded with params.config; its transform setters below run only when the
        // caller gave no transform.
        EffectConfig.Builder configBuilder = new EffectConfig.Builder(params.config);

        // 先将当前特效拷贝到工作目录
        File effectAbsolutePath = mSessionWorkSpace.addEffectPacket(params.config.item);
        if (!effectAbsolutePath.exists()) {
            throw new RuntimeException("拷贝资源包到工作目录失败");
        }

        // 解析资源包内容、配置
        params.context.wrapper = mEffectDataParser.parse(
                effectAbsolutePath.getAbsolutePath(), (int)timelineSession.getTimeline().getVideoDuration(), timelineSession.getTimeline().getVideoParams().width, 
                timelineSession.getTimeline().getVideoParams().height);

        // 设置内外矩阵(界面没有选择ICON更新，使用默认)
        if ((params.config.inner != null)) {
            // A caller-supplied ratio wins: it is scaled to pixels and overrides the parser's
            // default in the wrapper. Example: x 0.5 and y 0.25 on a 720×1280 timeline become 360
            // and 320.
            params.context.wrapper.setInnerTransformInfo(
                    convertTransformInfoFromRatio(true, params.config.inner));
        } else {
            // With no caller value, the parser's pixel default is kept and its ratio form is
            // recorded in the config, so wrapper and config describe the same transform; a null
            // default stays null.
            configBuilder.setInnerTransformInfo(
                    convertTransformInfoToRatio(params.context.wrapper.getInnerTransformInfo()));
        }
        if (params.config.outer != null) {
            params.context.wrapper.setOuterTransformInfo(
                    convertTransformInfoFromRatio(false, params.config.outer));
        } else {
            configBuilder.setOuterTransformInfo(
                    convertTransformInfoToRatio(params.context.wrapper.getOuterTransformInfo()));
        }

        // The rebuilt config is stored only in the context; params.config still refers to the
        // caller's original object.
        params.context.config = configBuilder.build();
        return params;
    }

    /**
     * Prepares the user's input inside the copied packet: it decides on and runs a cutout, writes
     * the image or text into the packet, then copies the font. Requires prepareEffectParams to
     * have filled params.context. Only the first InputBean of the item is consulted. Copy failures
     * are logged or printed and do not stop the step, so the packet keeps its own asset.
     */
    public AddEffectParams processEffectInput(AddEffectParams params) throws Exception {
        EffectItem item = params.config.item;
        InputBean inputBean = null;
        // 资源包没有input配置时inputBean为null
        if (item != null && item.getInputList() != null && item.getInputList().size() > 0) {
            inputBean = item.getInputList().get(0);
        }
        // 未进行扣图
        if (params.context.config.cutoutStatus == 0) {
            // 检查是否需要扣图
            if (inputBean != null && ("segmentimage".equals(inputBean.type) || "headsegmentimage".equals(inputBean.type) || "catdogsegment".equals(inputBean.type))) {
                // cutoutStatus 0 means not yet decided. It is resolved once, to 1 for the three
                // segment input types and to 2 for everything else, including a packet with no
                // inputs. A value already set to 1 or 2 is left as is.
                params.context.config.cutoutStatus = 1;
            } else {
                params.context.config.cutoutStatus = 2;
            }
        }

        // 扣图
        if (params.context.config.cutoutStatus == 1) {
            // processSegment falls back to the original path on any failure, so a failed cutout
            // still leaves the uncut image as the input.
            params.context.processedInputPath = processSegment(params.config.inputPath, inputBean);
        } else {
            params.context.processedInputPath = params.config.inputPath;
        }

        // inputType 1 writes an image into the packet and 3 replaces text; other types, such as
        // the 2 assigned to video inputs, leave the packet unchanged here.
        switch (params.context.config.inputType) {
            case 1: {
                //查找特效资源包中的input图片路径
                String inputImagePath = mSessionWorkSpace.getImageAbsolutePath(params.context.wrapper.getEffectDir(), params.context.config.item.getInputList());
                if (inputImagePath != null) {
                    // 使用用户选择的图片覆盖原资源包中的input图
                    try {
                        // The chosen image, cut out or not, overwrites the packet's own input
                        // image at the same path, so the effect picks it up with no config change;
                        // if the copy fails the packet's default image remains.
                        FileUtils.copyFile(params.context.processedInputPath, inputImagePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // 处理Mask图(根据配置生成mask_sky等)
                processMaskSegment(params.config.inputPath, params.context.wrapper.getEffectDir(), inputBean);
                // Masks are derived from the original input path, not from the cutout result.
                break;
            }
            case 3: {
                // Text replacement needs the first InputBean to locate the text; without one the
                // packet text stays as shipped.
                if (inputBean != null) {
                    String inputText = params.config.inputText;
                    // 替换系统特效文字
                    mEffectDataParser.replaceEffectText(inputBean, params.context.wrapper.getEffectDir(), inputText);
                }
                break;
            }
        }

        //拷贝字体文件
        if (item != null && item.getFontPath() != null && inputBean != null
                && inputBean.fontPath != null
                && params.context.wrapper.getEffectDir() != null) {
            // The item's font is copied to the path the first InputBean names, relative to the
            // effect directory; if any of the checked values is missing the copy is skipped.
            File src = new File(item.getFontPath());
            File dst = new File(params.context.wrapper.getEffectDir(), inputBean.fontPath);
            try {
                FileUtils.copyFile(src, dst);
            } catch (IOException e) {
                Logger.error(TAG, "copy font file failed." + "[" + inputBean.fontPath + "],[" + item.getFontPath() + "]");
            }

        }
        return params;
    }

    /**
     * Turns a timeline-relative transform into pixels by multiplying x by the timeline width and y
     * by its height; rotate and scale pass through. type is 1 for inner and 0 for outer. Null
     * input returns null.
     */
    private EffectWrapper.TransformInfo convertTransformInfoFromRatio(boolean inner,
                                                                      EffectTransformInfo info) {
        if (info == null) {
            return null;
        }
        EffectWrapper.TransformInfo transformInfo = new EffectWrapper.TransformInfo();
        transformInfo.setX(info.x * mSkyTimelineInfo.width);
        transformInfo.setY(info.y *  mSkyTimelineInfo.height);
        transformInfo.setRotate(info.rotate);
        transformInfo.setScale(info.scale);
        transformInfo.setType(inner ? 1 : 0);

        return transformInfo;
    }

    /**
     * Inverse of convertTransformInfoFromRatio: pixel x and y are divided by the timeline width
     * and height, while rotate and scale are copied. Null input returns null.
     */
    private EffectTransformInfo convertTransformInfoToRatio(EffectWrapper.TransformInfo transformInfo) {
        if (transformInfo == null) {
            return null;
        }
        EffectTransformInfo info = new EffectTransformInfo();
        info.x = transformInfo.getX() /  mSkyTimelineInfo.width;
        info.y = transformInfo.getY() /  mSkyTimelineInfo.height;
        info.rotate = transformInfo.getRotate();
        info.scale = transformInfo.getScale();

        return info;
    }

    /**
     * In-place variant: writes into an existing EffectTransformInfo, so the objects the config
     * already holds are updated rather than replaced; a null pixel transform leaves info
     * untouched.
     */
    private void convertTransformInfoToRatio(EffectWrapper.TransformInfo transformInfo, EffectTransformInfo info) {
        if (transformInfo == null) {
            return;
        }
        info.x = transformInfo.getX() / mSkyTimelineInfo.width;
        info.y = transformInfo.getY() / mSkyTimelineInfo.height;
        info.rotate = transformInfo.getRotate();
        info.scale = transformInfo.getScale();
    }

    /**
     * Appends a new video track holding one clip that carries the packet's effect, names the
     * track, clip and effect node with fresh UUIDs, and records those names in the wrapper for
     * later lookups. The packet directory and input list come from addEffectAsyncParams, while the
     * resource type and layout data come from params. Afterwards it registers the input list for
     * the payload and adds a TrackItem to skyInputConfig.
     */
    public AddEffectParams buildEffectTrack(AddEffectParams params,
                                             TimelineController timelineSession,
                                             AddEffectParams addEffectAsyncParams) throws Exception {

        // 查找特效描述文件名
        String effectName = null;
        EffectConfig config = addEffectAsyncParams.config;
        if (config!= null && config.item != null && config.item.getVideoInput() != null) {
            effectName = addEffectAsyncParams.config.item.getVideoInput().videoEffect;
        }
        if (effectName == null) {
            // Packets that name no video effect file fall back to this fixed descriptor name
            // inside the effect directory.
            effectName = "effect0.ofeffect";
        }

        File effectDir = new File(addEffectAsyncParams.context.wrapper.getEffectDir());
        // 创建ofEffect的完整路径名
        File skyEffectFile = new File(effectDir, effectName);

        // 生成Track、Clip、Effect的名字
        String trackName = UUID.randomUUID().toString();
        String clipName = UUID.randomUUID().toString();
        String effectNodeName = UUID.randomUUID().toString();
        // Order matters: index 0 is the track name, which removeEffect and
        // updateEffectTransformInternal look up by, index 1 the clip and index 2 the effect node.
        // The track name doubles as the effect's track id, the key that links context, TrackItem
        // and timeline track.
        String[] skyNames = new String[]{trackName, clipName, effectNodeName};
        params.context.wrapper.setSkyInputNames(skyNames);
        params.context.wrapper.setSkyEffectTrackId(trackName);

        // 在主时间线尾部新建VideoTrack
        SkyVideoTrack track = timelineSession.getTimeline().appendVideoTrack();
        // The track stays hidden while its layout, clip and effect are added, and is shown only
        // once they are in place.
        track.setHidden(true);
        // 为Track 设置名字
        track.setName(trackName);
        // 设置静音
        track.setMute(false);
        // 为Track 设置layout
        SkyTrackLayout layout = new SkyTrackLayout();
        // 根据不同的画幅尺寸修复矫正特效
        double fheight = params.context.wrapper.getEffectWidth() / params.context.wrapper.getEffectAspect()
                * ((double) timelineSession.getVideoWidth() / timelineSession.getVideoHeight());
        // Height is the effect's natural height (width divided by aspect) scaled by the video's
        // width-to-height ratio; the double cast keeps that ratio from integer division. Example:
        // width 720 and aspect 1.0 on a 1080×1920 video give 720 × 0.5625 = 405.
        layout.size = new SkyVec2D(params.context.wrapper.getEffectWidth(), fheight);
        layout.position = new SkyVec2D(params.context.wrapper.getEffectCenterX(),
                params.context.wrapper.getEffectCenterY());
        layout.contentMode = 0;
        layout.clipsToBounds = false;
        track.setLayout(layout);

        // 为ofeffect准备input图片
        String inputFilePath = mSessionWorkSpace.getImageAbsolutePath(
                addEffectAsyncParams.context.wrapper.getEffectDir(),
                addEffectAsyncParams.context.config.item.getInputList());

        // Type 0 puts the effect on an empty gap clip with hasUserInput false. Otherwise the clip
        // uses the packet's input image, or a gap when that path is empty, with hasUserInput true.
        // Either clip spans from 0 to the full video duration.
        SkyVideoClip resClip;
        // 为OfEffect准备输入资源
        if (params.skyInputResType == 0) {
            // 添加空资源
            resClip = track.appendClip(SkyResource.makeGap(),
                    new SkyTimeRange(0, (double)timelineSession.getTimeline().getVideoDuration()));
            // 添加了特效描述文件
            EffectBean effectBean = new EffectBean();
            // 是否可编辑
            effectBean.editable = params.context.wrapper.getEditable();
            // 为特效带上VideoList
            effectBean.videoList = mEffectDataParser.getEffectVideoList(
                    params.context.wrapper.getUiInfoConf(), 
                    effectDir.getAbsolutePath(),
                    "");

            // The duration is the timeline length scaled by 1000 and truncated, e.g. 12.3456
            // becomes 12345.
            effectBean.duration = (long)(timelineSession.getTimeline().getVideoDuration() * 1000);
            // 没有用户自定义输入的ofeffect
            effectBean.hasUserInput = false;
            //添加跳转点配置
            effectBean.skyEffectInputConf = params.context.wrapper.getUiInfoConf().skyEffectInputConf;

            SkyEffectDescriptor des = timelineSession.buildEffectDescriptor(
                    skyEffectFile.getAbsolutePath(),
                    effectBean);
            // Only a created clip receives the name and the effect; in this branch a null clip
            // leaves the track without the effect.
            if (resClip != null) {
                resClip.setName(clipName);
                // 添加Effect 到新建的Clip
                resClip.addEffect(des).setName(effectNodeName); 
            }
        } else{
            // 图片
            // 为VideoTrack添加图片资源,添加了特效描述文件的config
            resClip = track.appendClip(!TextUtils.isEmpty(inputFilePath) ? new SkyResource(inputFilePath) : SkyResource.makeGap(),
                    new SkyTimeRange(0, (double)timelineSession.getTimeline().getVideoDuration()));
            // 添加了特效描述文件
            EffectBean effectBean = new EffectBean();
            // 是否可编辑
            effectBean.editable = params.context.wrapper.getEditable();
            // 为特效带上VideoList
            effectBean.videoList = mEffectDataParser.getEffectVideoList(
                    params.context.wrapper.getUiInfoConf(), 
                    effectDir.getAbsolutePath(), "");
            // 有用户自定义输入的ofeffect
            effectBean.hasUserInput = true;
            //添加跳转点配置
            effectBean.skyEffectInputConf = params.context.wrapper.getUiInfoConf().skyEffectInputConf;

            effectBean.duration = (long)(timelineSession.getTimeline().getVideoDuration() * 1000);

            SkyEffectDescriptor des = timelineSession.buildEffectDescriptor(
                    skyEffectFile.getAbsolutePath(),
                    effectBean);

            // Here a null clip falls back to attaching the effect to the track itself, under the
            // same node name.
            if (resClip != null) {
                // 添加Effect 到新建的Clip
                resClip.setName(clipName);
                resClip.addEffect(des).setName(effectNodeName);
            } else {
                // 添加Effect 到新建的Track
                track.addEffect(des).setName(effectNodeName);
            }

        }
        // 显示暂时隐藏的Track
        track.setHidden(false);

        // 如果是有Input的ofEffect就要配置上PayLoad
        addProEffectInputList(addEffectAsyncParams.context.wrapper.getEffectDir(),
                addEffectAsyncParams.config.item.getInputList());
        // 配置PayLoad
        if (!FileUtil2.isEmpty(addEffectAsyncParams.context.config.item.getInputList())) {
            // The payload path joins "pro/", the effect directory's own name and the first input's
            // path as given. It becomes the wrapper's sky input path, which addSkyInputConf copies
            // into the TrackItem.
            String resPath =  "pro/" + new File(addEffectAsyncParams.context.wrapper.getEffectDir()).getName() + addEffectAsyncParams.context.config.item.getInputList().get(0).path;
            addEffectAsyncParams.context.wrapper.setSkyInputPath(resPath);
        }
        // 使用EffectContext更新SkyInputConf
        addSkyInputConf(addEffectAsyncParams.context);
        // Returns addEffectAsyncParams, whose context now holds the node names, the track id and
        // the input path.
        return addEffectAsyncParams;
    }

    /**
     * Letterboxes an image into a width×height transparent PNG written beside it as name.fitsize,
     * and returns that path. The image is scaled by the smaller of the two ratios and centred.
     * Example: a 1000×500 image fitted into 500×500 scales by min(0.5, 1.0) = 0.5 to 500×250 and
     * is drawn with its top at 125. A leftover .fitsize file is deleted first; if that deletion or
     * any later step fails, the unscaled input path is returned.
     */
    private String fitSegmentSize (File inputFile, int width, int height) {
        String outputPath = inputFile.getAbsolutePath() + ".fitsize";
        File outputFile = new File(outputPath);
        if (outputFile.exists()) {
            if (!outputFile.delete()) {
                return inputFile.getAbsolutePath(); //delete error
            }
        }
        try (FileOutputStream fos = new FileOutputStream(outputFile)){
            Bitmap bitmap = BitmapUtils.decodeBitmap(inputFile, width, height);
            Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            float scale = Math.min(newBitmap.getWidth() * 1.0f / bitmap.getWidth(), newBitmap.getHeight() * 1.0f / bitmap.getHeight()) ;
            //绘制原图图像的矩形对象
            Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            //绘制目标图像的矩形对象
            Rect dstRect = new Rect(0, 0, (int)(bitmap.getWidth() * scale), (int)(bitmap.getHeight() * scale));
            dstRect.offsetTo(newBitmap.getWidth() / 2 - dstRect.width() / 2, newBitmap.getHeight() / 2 - dstRect.height() / 2);
            //绘制图像
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
            newBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Throwable e) {
            // Catching Throwable also covers a null decode result and out-of-memory errors, each
            // answered with the unscaled input.
            return inputFile.getAbsolutePath();
        }

        return outputPath;
    }


    /**
     * 添加到处理队列中
     */
    private EffectContext registerEffectContext(TimelineController timelineSession, AddEffectParams asyncParams, AddEffectParams addEffectAsyncParams) throws Exception {
        // The context must be added first: updateEffectTransformInternal finds it by track id in
        // mEffectContextList and returns false when it is absent, which would leave the new track
        // without its transforms. This runs on the main thread as the last stage of addEffect's
        // chain.
        mEffectContextList.add(addEffectAsyncParams.context);
        updateEffectTransformInternal(timelineSession, asyncParams.context.wrapper);
        return addEffectAsyncParams.context;
    }

    /**
     * Returns a cold Observable, so nothing runs until it is subscribed. The first two stages run
     * on the IO scheduler and the last two on the Android main thread; the final stage registers
     * the context, applies its transforms and emits the EffectContext. An error in any stage ends
     * the stream with that error, and nothing is registered.
     */
    public Observable<EffectContext> addEffect(final TimelineController timelineSession, EffectConfig config) {
        final AddEffectParams asyncParams = new AddEffectParams();
        asyncParams.timelineSession = timelineSession;
        asyncParams.config = config;
        asyncParams.skyInputResType = config.inputType;

        // 初始化Timeline信息
        if (mSkyTimelineInfo == null) {
            // Captured once per session, before the chain runs, because every ratio conversion
            // reads it; later calls with a different timeline reuse these first values.
            mSkyTimelineInfo = new SkyTimelineInfo();
            mSkyTimelineInfo.duration = (int)timelineSession.getTimeline().getVideoDuration();
            mSkyTimelineInfo.width = timelineSession.getTimeline().getVideoParams().width;
            mSkyTimelineInfo.height = timelineSession.getTimeline().getVideoParams().height;
        }

        return Observable.just(asyncParams).observeOn(io.reactivex.schedulers.Schedulers.io())
                  .map(new EffectAddWithListener(this, timelineSession))
                  .map(new EffectAddApplier(this))
                  .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                  .map(new EffectFinishApplier(this, asyncParams, timelineSession))
                  .map(addEffectAsyncParams -> registerEffectContext(timelineSession, asyncParams, addEffectAsyncParams));
    }

    /**
     * Writes a sky or hair mask for the input image into the effect directory, under the file name
     * the InputBean gives. Masks are cached per flag and input file, so a second call for the same
     * image skips segmentation. Missing arguments, a missing input file or a missing directory
     * only log and return.
     */
    private void processMaskSegment(String inputPath, String effectDir, InputBean inputBean) {
        if (inputPath == null || effectDir == null || inputBean == null) {
            Logger.error(TAG, "processMaskSegment inputPath == null or effectDir == null or inputBean == null");
            return;
        }
        String flag = null;
        if (!TextUtils.isEmpty(inputBean.sky)) {
            flag = "mask_sky";
        } else if (!TextUtils.isEmpty(inputBean.hair)) {
            flag = "mask_hair";
        }
        // Only sky or hair requests go further; sky takes precedence when both are set.
        if (flag == null) {
            return;
        }
        File inputFile = new File(inputPath);
        if (!inputFile.exists()) {
            Logger.error(TAG, "processMaskSegment " + inputPath + " is not exists");
            return;
        }
        File dstDir = new File(effectDir);
        if (!dstDir.exists() || !dstDir.isDirectory()) {
            Logger.error(TAG, "processMaskSegment " + effectDir + " is not exists or is not directory");
            return;
        }
        File cacheFile = mSessionWorkSpace.getSegmentCacheFile(flag, inputFile);
        Bitmap bitmap = null;
        // Decoding is skipped on a cache hit; on a miss the image is decoded within the screen
        // size in pixels.
        if (!cacheFile.exists()) {
            DisplayMetrics metrics = RuntimeInfo.getAppContext().getResources().getDisplayMetrics();
            bitmap = BitmapUtils.decodeBitmap(inputFile, metrics.widthPixels, metrics.heightPixels);
        }
        Bitmap maskBitmap = null;
        final VenusService2 venus = JalveVan.getInstance().getVenus();
        if (!TextUtils.isEmpty(inputBean.sky) && !cacheFile.exists()) {
            maskBitmap = venus.fetchSky(bitmap);
            if (maskBitmap == null) {
                Log.d(TAG, "processMaskSegment fetchSky failed!");
            }
        } else if (!TextUtils.isEmpty(inputBean.hair) && !cacheFile.exists()) {
            maskBitmap = venus.fetchHair(bitmap);
            if (maskBitmap == null) {
                Log.d(TAG, "processMaskSegment fetchHair failed!");
            }
        } else if (!TextUtils.isEmpty(inputBean.clothes) && !cacheFile.exists()) {
            maskBitmap = venus.fetchClothes(bitmap);
            if (maskBitmap == null) {
                Log.d(TAG, "processMaskSegment fetchClothes failed!");
            }
        }
        // A null mask writes no cache file, so on a miss nothing is copied below.
        if (maskBitmap != null) {
            try (FileOutputStream fos = new FileOutputStream(cacheFile)) {
                maskBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 复制到资源包
        if (cacheFile.exists()) {
            // The copy target name follows the same sky-over-hair precedence as flag.
            String name = !TextUtils.isEmpty(inputBean.sky) ? inputBean.sky : inputBean.hair;
            try {
                FileUtils.copyFile(cacheFile, new File(dstDir, name));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the path of the cutout, letterboxed to the InputBean's width and height, or the
     * original inputPath whenever a step fails, so the caller still has the input it passed. The
     * raw cutout is cached per input type and file; on a cache hit only the fit step is redone.
     */
    private String processSegment(String inputPath, InputBean inputBean) {
        if (inputPath == null || inputBean == null) {
            Logger.error(TAG, "processSegment inputPath == null or effectDir == null or inputBean == null");
            return inputPath;
        }

        File inputFile = new File(inputPath);
        if (!inputFile.exists()) {
            Logger.error(TAG, "processSegment " + inputPath + " is not exists");
            return inputPath;
        }
        File cacheFile = mSessionWorkSpace.getSegmentCacheFile(inputBean.type, inputFile);
        if (cacheFile.exists()) {
           return fitSegmentSize(cacheFile, inputBean.width, inputBean.height);
        }
        DisplayMetrics metrics = RuntimeInfo.getAppContext().getResources().getDisplayMetrics();
        Bitmap orgBitmap = BitmapUtils.decodeBitmap(inputFile, metrics.widthPixels, metrics.heightPixels);
        if (orgBitmap == null) {
            Logger.error(TAG, "processSegment decodeBitmap failed." + inputPath);
            return inputPath;
        }
        final VenusService2 venus = JalveVan.getInstance().getVenus();
        Bitmap outputBitmap;
        // Type names are matched ignoring case here. Head and cat/dog types use their own calls,
        // and every other type, including segmentimage, goes to background removal.
        if ("headsegmentimage".equalsIgnoreCase(inputBean.type)) {
            outputBitmap = venus.fetchHead(orgBitmap);
            if (outputBitmap == null) {
                Logger.error(TAG, "processSegment fetchHead failed." + inputPath);
                return inputPath;
            }
        } else if ("catdogsegment".equalsIgnoreCase(inputBean.type)) {
            outputBitmap = venus.fetchCatDogMask(orgBitmap, true);
            if (outputBitmap == null) {
                Logger.error(TAG, "processSegment fetchCatDogMask failed." + inputPath);
                return inputPath;
            }
        }
        else {
            outputBitmap = venus.removeBackground(orgBitmap);
            if (outputBitmap == null) {
                Logger.error(TAG, "processSegment removeBackground failed." + inputPath);
                return inputPath;
            }
        }
        // The raw cutout is cached as a PNG before fitting, so the cache holds the unfitted result
        // and each call refits it.
        try (FileOutputStream fos = new FileOutputStream(cacheFile)) {
            outputBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
            return inputPath;
        }

        return fitSegmentSize(cacheFile, inputBean.width, inputBean.height);
    }

    // 支持更新ProEffectInputList的函数
    public LinkedHashMap<String, List<InputBean>> addProEffectInputList(String effectDir,
                                                                        List<InputBean> inputList) {
        // 如果是有Input的ofEffect就要配置上PayLoad
        if (!TextUtils.isEmpty(effectDir) && !FileUtil2.isEmpty(inputList)) {
            // The map is keyed by effect directory and keeps first-insertion order, so a repeated
            // directory replaces its list without moving it. Empty directory names or input lists
            // are ignored. The live map is returned.
            proEditInputBeanMap.put(effectDir, inputList);
        }
        return proEditInputBeanMap;
    }

    /**
     * Removal is by effect directory; an unknown key changes nothing.
     */
    public void removeProEffectInputList(String effectDir) {
        if (!proEditInputBeanMap.isEmpty()) {
            proEditInputBeanMap.remove(effectDir);
        }
    }

    /**
     * Concatenates all registered lists in insertion order, and returns null rather than an empty
     * list when none are registered.
     */
    public List<InputBean> getProEffectInputList() {
        List<InputBean> inputBeanList = null;
        if (!proEditInputBeanMap.isEmpty()) {
            inputBeanList = new ArrayList<>();
            for (java.util.List<InputBean> m : proEditInputBeanMap.values()) {
                inputBeanList.addAll(m);
            }
        }
        return inputBeanList;
    }

    // SkyInputConf支持的函数,生成trackitem
    public void addSkyInputConf(EffectContext context) {
        // Appends one TrackItem describing the context's effect: payload path, track id, effect
        // id, workspace-relative effect path, the inner and outer transforms as point arrays, and
        // the node names. Nothing is recorded when skyInputConfig was never loaded. config.inner
        // and config.outer must be non-null; prepareEffectParams fills them from either the
        // caller's values or the parsed packet's defaults.
        Logger.debug(TAG, "skyInput path:" + context.wrapper.getSkyInputPath());
        Logger.debug(TAG, "skyInput sky_names:" + context.wrapper.getSkyInputNames());

        if (skyInputConfig != null) {
            if (skyInputConfig.items == null) {
                skyInputConfig.items = new ArrayList<>();
            }
            // 生成一个新的trackitem，并把它放到skyInputconfig里面
            skyInputConfig.size();
            TrackItem item = new TrackItem();
            item.path = context.wrapper.getSkyInputPath();
            item.skyTrackId = context.wrapper.getSkyEffectTrackId();
            // 特效的id、path
            item.effectItemId = context.config.item.getEffId();
            item.effectPath = mSessionWorkSpace.getEffectRelativePath(context.wrapper.getEffectDir());
            // 特效的跳转点类型
            if (!FileUtil2.isEmpty(context.config.item.getInputList())) {
                String type = context.config.item.getInputList().get(0).type;
            }

            // 输入的TransformInfo
            item.innerPoints = context.config.inner.toArrays();
            item.outerPoints = context.config.outer.toArrays();

            // The node names keep their order, so restore can read the track name back at index 0.
            item.skyNames = Arrays.asList(context.wrapper.getSkyInputNames());

            skyInputConfig.items.add(item);
        }
    }

    /**
     * Removes at most one TrackItem, and only when some registered context has w's track id, so it
     * must run while that context is still in mEffectContextList. Among the items, the first whose
     * path equals w's path, or whose non-empty track id equals w's, is removed; Objects.equals
     * treats two null paths as equal.
     */
    public void removeSkyInputConf(EffectWrapper w) {
        for (EffectContext c : mEffectContextList) {
            Logger.debug(TAG, "skyInput path:" + c.wrapper.getSkyInputPath());
            Logger.debug(TAG, "skyInput sky_names:" + c.wrapper.getSkyInputNames());
            if (isEqual(c.wrapper.getSkyEffectTrackId(), w.getSkyEffectTrackId())) {
                // 删除
                if (!FileUtil2.isEmpty(skyInputConfig.items)) {
                    Iterator<TrackItem> iterator = skyInputConfig.items.iterator();
                    while (iterator.hasNext()) {
                        TrackItem item = iterator.next();
                        if (Objects.equals(item.path, w.getSkyInputPath())) {
                            iterator.remove();
                            return;
                        } else if (!TextUtils.isEmpty(item.skyTrackId) && isEqual(item.skyTrackId, w.getSkyEffectTrackId())) {
                            iterator.remove();
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the JSON of every registered input list, or null when there are none.
     */
    public String generateProEffectInputListConf() {
        List<InputBean> proEffectInputList = getProEffectInputList();
        if (!FileUtil2.isEmpty(proEffectInputList)) {
            return GsonUtils.toJsonDefault(proEffectInputList);
        }
        return null;
    }

    // 生成skyinput0.conf
    public String generateSaveSkyInputConf() {
        // Only the items list is serialized, not the whole config object.
        if (skyInputConfig != null) {
            String input_json = GsonUtils.toJsonDefault(skyInputConfig.items);
            Logger.debug(TAG, "modifySkyInputConf:" + input_json);
            return input_json;
        }
        return null;
    }

    /**
     * Serializes each context's EffectItem in list order, for restoreCustomEffect to match by
     * effect id; returns null for a null or empty list.
     */
    public String generateSaveCustomEffects(List<EffectContext> effectContexts) {
        if (effectContexts != null && effectContexts.size() > 0) {

            List<EffectItem> effectItems = new ArrayList<>();
            for (EffectContext e : effectContexts) {
                effectItems.add(e.config.item);
            }
            String effect_json = GsonUtils.toJsonDefault(effectItems);
            Logger.debug(TAG, "generateSaveCustomEffects:" + effect_json);
            return effect_json;
        }
        return null;

    }

    /**
     * Returns true only when both values are Integers with the same value or both are Strings with
     * equal text. Nulls, mixed types and any other type compare unequal, so an effect without a
     * track id never matches.
     */
    private static boolean isEqual(Object a, Object b) {
        if (a instanceof Integer && b instanceof Integer) {
            return (int) a == (int) b;
        } else if (a instanceof String && b instanceof String) {
            return a.equals(b);
        }
        return false;
    }

    // SkyInputConf支持的的函数 支持Restore
    public EffectTransformInfo generateEffectTransformInfo(float[] points) {
        // Returns null when the points cannot form a transform; the exception is printed, not
        // thrown.
        try {
            return new EffectTransformInfo(points);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes the track whose name equals skyTrackId; an empty id does nothing.
     */
    public void removeProTrack(TimelineController timelineSession, String skyTrackId) {
        if (!TextUtils.isEmpty(skyTrackId)) {
            SkyTimeline timeline = timelineSession.getTimeline();
            SkyTrack skyTrack = timeline.findTrackByName(skyTrackId);
            timeline.removeTrack(skyTrack);
        }
    }

    /**
     * Returns the timeline's result for moving the named track, or false when the id is empty,
     * there is no timeline or no track has that name.
     */
    public boolean moveProTrack(TimelineController timelineSession, String skyTrackId) {
        if (!TextUtils.isEmpty(skyTrackId) && timelineSession.getTimeline() != null) {
            SkyTrack skyTrack = timelineSession.getTimeline().findTrackByName(skyTrackId);
            if (skyTrack != null) {
                return timelineSession.getTimeline().moveTrack(skyTrack, -1);
            }
        }
        return false;
    }

    /**
     * Returns the live synchronized list, not a copy; callers that iterate it must hold its lock,
     * as the synchronized-list wrapper requires.
     */
    @Nullable
    public List<EffectContext> getAllEffects() {
        return mEffectContextList;
    }

    /**
     * Registered effects in order of addition, with the last entry counting as the top one.
     * Compound operations in this class synchronize on the list itself.
     */
    private final List<EffectContext> mEffectContextList = Collections.synchronizedList(new ArrayList<EffectContext>());

    /**
     * Removes the first context with w's track id, together with its input list, TrackItem,
     * timeline track and workspace packet. removeSkyInputConf runs before iterator.remove because
     * it finds its match by scanning this same list. Returns w whether or not anything was
     * removed.
     */
    public EffectWrapper removeEffect(TimelineController timelineSession, EffectWrapper w) {
        synchronized (mEffectContextList) {
            Iterator<EffectContext> iterator = mEffectContextList.iterator();
            while (iterator.hasNext()) {
                EffectContext c = iterator.next();
                if (isEqual(c.wrapper.getSkyEffectTrackId(), w.getSkyEffectTrackId())) {
                    // 删除工作目录
                    removeProEffectInputList(c.wrapper.getEffectDir());
                    removeSkyInputConf(c.wrapper);
                    removeProTrack(timelineSession, c.wrapper.getSkyInputNames()[0]);
                    mSessionWorkSpace.removeEffectPacket(c.wrapper.getEffectDir());

                    iterator.remove();
                    break;
                }
            }
        }
        return w;
    }

    /**
     * Applies the same cleanup as removeEffect to each wrapper under a single lock. The result
     * lists, in input order, only the wrappers that matched a registered context.
     */
    public List<EffectWrapper> removeEffects(TimelineController timelineSession, List<EffectWrapper> effectWrapperList) {
        List<EffectWrapper> successEffects = new ArrayList<>();
        synchronized (mEffectContextList) {
            for (EffectWrapper w : effectWrapperList) {
                boolean found = false;
                Iterator<EffectContext> iterator = mEffectContextList.iterator();
                while (iterator.hasNext()) {
                    EffectContext c = iterator.next();
                    if (isEqual(c.wrapper.getSkyEffectTrackId(), w.getSkyEffectTrackId())) {
                        // 删除工作目录
                        removeProEffectInputList(c.wrapper.getEffectDir());
                        removeSkyInputConf(c.wrapper);
                        removeProTrack(timelineSession, c.wrapper.getSkyInputNames()[0]);
                        mSessionWorkSpace.removeEffectPacket(c.wrapper.getEffectDir());

                        iterator.remove();
                        found = true;
                        break;
                    }
                }
                if (found) {
                    successEffects.add(w);
                }
            }
        }
        return successEffects;


    }

    /**
     * 删除缓存目录下的文件
     */
    public boolean removeProMaterialPkg() {
        // Deletes the direct entries of the cache temp directory. File.delete removes a directory
        // only when it is empty, and failed deletions are ignored. Always returns true.
        final int length;

        final File cacheDir = JalveVan.getInstance().getCache().getTempDir();
        final File[] files = cacheDir == null ? null : cacheDir.listFiles();
        if (files != null && (length = files.length) > 0) {
            for (int i = 0; i < length; i++) {
                File file = files[i];
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
        return true;
    }

    /**
     * 压缩工作目录生成Zip包
     */
    public String zipProMaterialPkg() {
        // Zips the workspace root into a new time-stamped archive in the cache temp directory, and
        // returns its path, or null if zipping throws.
        File srcDir = mSessionWorkSpace.getRootDir();
        File cacheDir = JalveVan.getInstance().getCache().getTempDir();
        File outZip = new File(cacheDir, "effect_" + System.currentTimeMillis() + ".zip");
        try {
            // 调用zip函数
            ZipUtilNoRootDir.INSTANCE.zipFolder(srcDir.getAbsolutePath(), outZip.getAbsolutePath());
            return outZip.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 计算最大的of版本
     */
    public String getRequiredOfVersion() {

        // Returns the highest version among registered effects by Version comparison, or "0.0.0"
        // when there are no effects or any version fails to parse.
        synchronized (mEffectContextList) {
            if (mEffectContextList.isEmpty()) {
                return "0.0.0";
            }
            try {
                Version ofversion = new Version(mEffectContextList.get(0).wrapper.getOfVersion());
                for (EffectContext c : mEffectContextList) {
                    Version otherversion = new Version(c.wrapper.getOfVersion());

                    if (ofversion.compareTo(otherversion) < 0) {
                        ofversion = otherversion;
                    }
                }
                return ofversion.get();
            } catch (Exception e) {
                return "0.0.0";
            }
        }
    }

    private final int mSessionId;
    private SessionWorkSpace mSessionWorkSpace;
    private String mMaterialId;
    /**
     * Guards open and close so that each state change happens once, even with concurrent callers.
     */
    private AtomicBoolean mOpenState = new AtomicBoolean(false);
    /**
     * Loaded from the workspace by open or restoreCustomEffect; while it is null, addSkyInputConf
     * records nothing.
     */
    private EffectConfig2 skyInputConfig;
    private String mPatternId;
    private final EffectDataParser mEffectDataParser = new EffectDataParser();
    private final LinkedHashMap<String, List<InputBean>> proEditInputBeanMap = new LinkedHashMap<>();

    /**
     * The workspace object supplies the packet copies, segment caches and config file paths that
     * the session uses.
     */
    public ProEditSession(int mSessionId, String workSpaceDir) {
        this.mSessionId = mSessionId;
        mSessionWorkSpace = new SessionWorkSpace(workSpaceDir);
    }

    public boolean isOpen() {
        return mOpenState.get();
    }

    public String getPatternId() {
        return mPatternId;
    }

    /**
     * 获取当前最上层的有Input的特效
     */
    @Nullable
    public EffectContext getTopInputEffect() {
        // Scans from the newest context backwards and returns the first with input type 1 or 2,
        // the types convertToEffectConfig assigns to image and video inputs; contexts without a
        // config are skipped.
        if (mEffectContextList.size() <= 0) {
            return null;
        }
        synchronized (mEffectContextList) {
            for (int i = mEffectContextList.size() - 1; i >= 0; i--) {
                EffectContext effectContext = mEffectContextList.get(i);
                EffectConfig c = effectContext.config;
                if (c == null) {
                    continue;
                }
                if (c.inputType == 1
                        || c.inputType == 2) {
                    return effectContext;
                }
            }
        }

        return null;
    }

    /**
     * 根据id获取effectcontext
     */
    public EffectContext getEffectContext(String skyTrackId) {
        // Linear search by track id; returns null when nothing matches or when skyTrackId is null,
        // since isEqual never matches null.
        synchronized (mEffectContextList) {
            for (EffectContext c : mEffectContextList) {
                if (isEqual(c.wrapper.getSkyEffectTrackId(), skyTrackId)) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Timeline width, height and duration captured once; the width and height scale the ratio
     * transforms.
     */
    public static class SkyTimelineInfo {
        public int width;
        public int height;
        public int duration;
        public File file;
    }

    /**
     * 启动会话
     */
    public int open(ProSessionConfig config) {
        // Returns 0 on success, -1 when the session is already open, and -4 when the configured
        // minimum version is higher than the installed one. A failure to load skyInputConfig is
        // only logged, still returns 0, and leaves skyInputConfig as it was.
        if (!mOpenState.compareAndSet(false, true)) {
            Logger.error(TAG, "open() failed, 该会话已经打开");
            return -1;
        }

        // 检查版本
        if (!TextUtils.isEmpty(config.minVersion)) {
            Version qversion = new Version(config.minVersion);
            Version aversion = new Version(
                    OrangeFilterUtil2.getOrangeFilterVersion(RuntimeInfo.getAppContext()));
            if (qversion.compareTo(aversion) > 0) {
                Logger.errorFormat(TAG, "open() failed, 当前App的of版本过低"
                                + " 配置版本:%s 当前版本：%s",
                        qversion.get(),
                        aversion.get());
                return -4;
            }
        }

        mMaterialId = config.materialId;
        mPatternId = config.patternId;
        try {
            skyInputConfig = EffectConfig2.load(mSessionWorkSpace.getSkyInputConfigFile());
        }  catch (Exception e) {
            Logger.errorWithCause(TAG, "open() failed, parse skyInputConfig failed.", e);
        }
        return 0;
    }

    /**
     * 停止会话
     */
    public void close() {
        // Only an open session is closed, and only then are the segment caches cleared.
        if (mOpenState.compareAndSet(true, false)) {
            mSessionWorkSpace.removeAllSegmentCache();
        }
    }

    /**
     * 导出发布视频发布需要的参数
     */
    public ProEditExportParam exportPostParam() {
        // Carries the pattern and material ids given to open and the highest version required by
        // the current effects.
        ProEditExportParam proEditExportParam = new ProEditExportParam();
        proEditExportParam.setPatternId(mPatternId);
        proEditExportParam.setMaterialId(mMaterialId);
        proEditExportParam.setMinVersion(getRequiredOfVersion());
        return proEditExportParam;
    }

    public ProEditExportParam exportSaveConfAndZip(TimelineController timelineSession) {
        // Under the list lock, this releases the timeline, writes the sky input items and the
        // effect list, saves the timeline as JSON, then zips the workspace and stores the zip
        // path, or null on failure, in the result. Each write failure is only logged and does not
        // stop the export.
        ProEditExportParam proEditExportParamParam = exportPostParam();

        synchronized (mEffectContextList) {
            // 停止Timeline
            timelineSession.release();

            // 打印自定义模板输入资源
            String inputJson = generateProEffectInputListConf();
            Logger.debug(TAG, "exportSaveConf() inputJson-->" + inputJson);

            //保存skyinput0.conf
            String skyInputJson = generateSaveSkyInputConf();
            Logger.debug(TAG, "exportSaveConf() skyInputJson-->" + skyInputJson);
            // The parent directory is created before each file written here.
            if (skyInputJson != null) {
                File skyInputFile = mSessionWorkSpace.getSkyInputConfigFile();
                FileUtils.mkdirs(skyInputFile.getParentFile());
                if (!FileUtils.writeString(skyInputFile.getAbsolutePath(), skyInputJson)) {
                    Logger.error(TAG, "exportSaveConf() failed to save skyinput0.conf. ");
                }
            }

            //保存custom_effects.conf
            String customEffectsJson = generateSaveCustomEffects(mEffectContextList);
            Logger.debug(TAG, "exportSaveConf() skyInputJson-->" + customEffectsJson);

            if (customEffectsJson != null) {
                File customEffectsFile = mSessionWorkSpace.getCustomEffectsConfigFile();
                FileUtils.mkdirs(customEffectsFile.getParentFile());
                if (!FileUtils.writeString(customEffectsFile.getAbsolutePath(), customEffectsJson)) {
                    Logger.error(TAG, "exportSaveConf() failed to save custom_effects.conf. ");
                }
            }

            //保存sky配置
            String timelineJson = timelineSession.getTimeline().saveToJson(timelineSession.getInputResPath());
            if (timelineJson != null) {
                File timelineFile = mSessionWorkSpace.getSkyTimelineJsonFile();
                FileUtils.mkdirs(timelineFile.getParentFile());
                if (!FileUtils.writeString(timelineFile.getAbsolutePath(), timelineJson)) {
                    Logger.error(TAG, "exportSaveConf() failed to save timeline0.sky. ");
                }
            }

            // 压缩包
            proEditExportParamParam.setProMaterialLocalPath(zipProMaterialPkg());

            return proEditExportParamParam;
        }
    }

    /**
     * 根据EffectItem生成EffectConfig
     */
    public EffectConfig convertToEffectConfig(EffectItem effectItem,
                                              EffectTransformInfo outConf,
                                              EffectTransformInfo innerConf,
                                              String inputText) {
        // Derives input type, cutout status and input path from the first InputBean's type: image
        // gives 1 and 0, the three segment types 1 and 1, video 2 and 0. Any other type, or no
        // inputs, gives type 0, status 0 and a null path. Returns null for a null item.
        if (effectItem != null) {
            int cutoutStatus = 0;
            String inputPath = null;
            int inputType = 0;

            List<InputBean> inputBeanList = effectItem.getInputList();
            if ( inputBeanList != null && inputBeanList.size() > 0) {
                InputBean inputBean = inputBeanList.get(0);
                switch (inputBean.type) {
                    case "image": {
                        inputType = 1;
                        cutoutStatus = 0;
                        inputPath = inputBean.path;
                        break;
                    }
                    case "segmentimage":
                    case "headsegmentimage":
                    case "catdogsegment": {
                        inputType = 1;
                        cutoutStatus = 1;
                        inputPath = inputBean.path;
                        break;
                    }
                    case "video":{
                        cutoutStatus = 0;
                        inputType = 2;
                        inputPath = inputBean.path;
                        break;
                    }
                }
            }

            EffectConfig.Builder builder = new EffectConfig.Builder()
                    .setInputPath(inputPath)
                    .setInputType(inputType)
                    .setEffectItem(effectItem)
                    .setInnerTransformInfo(innerConf)
                    .setOuterTransformInfo(outConf)
                    .setInputText(inputText)
                    .setCutoutStatus(cutoutStatus);
            return builder.build();
        }

        return null;
    }

    // 更新特效的内外变换信息
    public boolean updateEffectTransform(TimelineController timelineSession, EffectWrapper wrapper) {
        // Exceptions from the update are logged and reported as false.
        try {
            return updateEffectTransformInternal(timelineSession, wrapper);
        } catch (Exception e) {
            Logger.errorTrace(TAG, "updateTransformInfo fail", e);
        }
        return false;
    }

    /**
     * Takes the pixel transforms from wrapper and stores their ratio form in place into the
     * matching context's config. It copies them into every TrackItem with the same track id and
     * applies them to the timeline track named by the wrapper's first node name. Returns false,
     * changing nothing, when no context has the wrapper's track id.
     */
    private boolean updateEffectTransformInternal(TimelineController timelineSession, EffectWrapper wrapper) {
         synchronized (mEffectContextList) {
            boolean found = false;
            EffectContext context = null;
            for (EffectContext c : mEffectContextList) {
                if (isEqual(c.wrapper.getSkyEffectTrackId(), wrapper.getSkyEffectTrackId())) {
                    context = c;
                    found = true;
                    break;
                }
            }

            // 更新内部信息
            if (found) {
                // In-place updates keep the config's inner and outer objects the same ones that
                // later serialization reads.
                convertTransformInfoToRatio(wrapper.getInnerTransformInfo(), context.config.inner);
                convertTransformInfoToRatio(wrapper.getOuterTransformInfo(), context.config.outer);
                // 更新skyInputconfig
                List<TrackItem> items = skyInputConfig.items;
                if (items != null && items.size() > 0) {
                    for (TrackItem item : skyInputConfig.items) {
                        if (isEqual(item.skyTrackId, wrapper.getSkyEffectTrackId())) {
                            item.innerPoints = context.config.inner.toArrays();
                            item.outerPoints = context.config.outer.toArrays();
                        }
                    }
                }

                Logger.debug(TAG, "context.config.outer-->" + context.config.outer.toString());
                Logger.debug(TAG, "context.config.inner-->" + context.config.inner.toString());

                // 从索引找到对应的Track
                SkyTrack skyTrack = timelineSession.getTimeline().
                    findTrackByName(wrapper.getSkyInputNames()[0]);
                // 设置Track的Transform
                SkyTransform2D skyTransform = new SkyTransform2D();
                // The outer transform moves the whole track: translation is measured from the
                // effect centre, rotation is converted from degrees to radians (90 becomes π/2),
                // and scale is uniform on both axes.
                double translationX = context.config.outer.x  - wrapper.getEffectCenterX();
                double translationY = context.config.outer.y  - wrapper.getEffectCenterY();
                skyTransform.translation = new SkyVec2D(translationX, translationY);
                double rotation = context.config.outer.rotate * 2 * Math.PI / 360;
                skyTransform.rotation = rotation;
                skyTransform.scale = new SkyVec2D((double)context.config.outer.scale, (double)context.config.outer.scale);
                skyTrack.setTransform(skyTransform);

                // 设置inner
                SkyTransform2D innerskyTransform = new SkyTransform2D();
                // The inner transform is applied to the track's content with the same conversions,
                // while the track frame follows the outer one.
                double translationX1 = context.config.inner.x  - wrapper.getEffectCenterX();
                double translationY1 = context.config.inner.y  - wrapper.getEffectCenterY();
                innerskyTransform.translation = new SkyVec2D(translationX1, translationY1);
                double rotation1 = context.config.inner.rotate * 2 * Math.PI / 360;
                innerskyTransform.rotation = rotation1;
                innerskyTransform.scale = new SkyVec2D((double)context.config.inner.scale, (double)context.config.inner.scale);
                skyTrack.setContentTransform(innerskyTransform);
            }
            return found;
        }

   }

    /**
     * 保存会话编辑状态
     */
    public boolean saveCustomEffect() {

        // Writes the sky input items and the effect list to the workspace, and stops with false at
        // the first failed write. Unlike exportSaveConfAndZip, it creates no directories, does not
        // lock the list, and returns true when there is nothing to write.
        Logger.info(TAG, "saveCustomEffect() call.");

        //保存skyinput0.conf
        String skyInputJson = generateSaveSkyInputConf();
        if (skyInputJson != null) {
            File skyInputFile = mSessionWorkSpace.getSkyInputConfigFile();
            if (!FileUtils.writeString(skyInputFile.getAbsolutePath(), skyInputJson)) {
                Logger.error(TAG, "saveCustomEffect() failed. can't save skyinput0.conf");
                return false;
            }
        }

        //保存custom_effects.conf
        String customEffectsJson = generateSaveCustomEffects(mEffectContextList);
        if (customEffectsJson != null) {
            File customEffectsFile = mSessionWorkSpace.getCustomEffectsConfigFile();
            if (!FileUtils.writeString(customEffectsFile.getAbsolutePath(), customEffectsJson)) {
                Logger.error(TAG, "saveCustomEffect() failed. can't save customeffect.conf");
                return false;
            }
        }

        Logger.info(TAG, "saveCustomEffect() success.");
        return true;
    }

    /**
     * Rebuilds EffectContexts from the saved sky input items and effect list, for a timeline that
     * already holds their tracks. Returns false when the items or the effect list cannot be read.
     * Items with no effect id, no matching effect or no matching track are skipped. A missing
     * effect directory, empty node names or an empty track id throws, and contexts added before
     * the throw stay registered.
     */
    public boolean restoreCustomEffect(SkyTimeline skyTimeline) {
        if (mSkyTimelineInfo == null) {
            mSkyTimelineInfo = new SkyTimelineInfo();
            mSkyTimelineInfo.duration = (int)skyTimeline.getDuration();
            mSkyTimelineInfo.width = skyTimeline.getVideoParams().width;
            mSkyTimelineInfo.height = skyTimeline.getVideoParams().height;
        }

        // 1. 解析skyinput.conf
        if (skyInputConfig == null || skyInputConfig.items == null) {
            try {
                skyInputConfig = EffectConfig2.load(mSessionWorkSpace.getSkyInputConfigFile());
            }  catch (Exception e) {
                Logger.errorWithCause(TAG, "restoreEffectContext() failed, parse skyInputConfig failed.", e);
            }
        }

        if (skyInputConfig != null && skyInputConfig.items != null) {
           // 2. 解析effectitem.conf
           String customeffectConf = FileUtils.readString(mSessionWorkSpace.getCustomEffectsConfigFile().getAbsolutePath());
           List<EffectItem> effectItems = null;
           if (customeffectConf != null) {
               // TypeToken keeps the generic list type, so Gson builds EffectItem elements rather
               // than untyped maps.
               Type type = new TypeToken<List<EffectItem>>(){}.getType();
               effectItems = GsonUtils.fromJsonType(customeffectConf, type);
           }
           if (effectItems == null || effectItems.size() <= 0) {
                Logger.error(TAG, "restoreEffectContext() failed. failed to read customeffects.conf");
                return false;
           }

           // 3. 定位到track，恢复特效
           for (TrackItem item : skyInputConfig.items) {
               // 有特效
               if (!TextUtils.isEmpty(item.effectItemId)) {
                   // 找到对应的特效item
                   EffectItem effectItem = null;
                   // Effects are matched by effect id; with duplicate ids the first one in the
                   // saved list wins.
                   for (int i = 0; i < effectItems.size(); i++) {
                        EffectItem e = effectItems.get(i);
                        if (TextUtils.equals(item.effectItemId, e.getEffId())) {
                            effectItem = e;
                            break;
                        }
                   }
                   if (effectItem == null) {
                       Logger.warn(TAG, "restoreEffectContext() 找不到id=" +item.effectItemId+"的特效");
                       continue;
                   }

                   // 查找对应的track
                   SkyTrack track = skyTimeline.findTrackByName(item.skyTrackId);
                   if (track == null) {
                       Logger.warn(TAG, "restoreEffectContext() 找不到id=" + item.skyTrackId +"的Track");
                       continue;
                   }

                   // The saved point arrays are turned back into ratio transforms; a malformed
                   // array yields null.
                   EffectContext context = new EffectContext();
                   // 生成Outer矩阵
                   EffectTransformInfo outer = generateEffectTransformInfo(item.outerPoints);

                   // 生成Inner矩阵
                   EffectTransformInfo inner = generateEffectTransformInfo(item.innerPoints);
                   // 生成EffectConfig
                   context.config = convertToEffectConfig(effectItem, outer, inner,null);

                   // 获取特效目录
                   File effectDirFile = this.mSessionWorkSpace.getEffectAbsolutePath(item.effectPath);
                   if (effectDirFile == null || !effectDirFile.exists()) {
                       throw new RuntimeException("restoreEffectContext() 特效目录不存在");
                   }
                   // The packet is parsed against the timeline's current size and duration, then
                   // the saved ratios are scaled back to pixels for the wrapper.
                   context.wrapper = mEffectDataParser.parse(
                           effectDirFile.getAbsolutePath(), (int)skyTimeline.getDuration(), skyTimeline.getVideoParams().width,
                               skyTimeline.getVideoParams().height);
                   // 生成EffectWrapper，根据aspect转换

                   context.wrapper.setOuterTransformInfo(
                       convertTransformInfoFromRatio(false,
                       context.config.outer));
                   context.wrapper.setInnerTransformInfo(
                       convertTransformInfoFromRatio(true,
                       context.config.inner));

                   // 4. 设置skynames
                   if (item.skyNames != null && item.skyNames.size() > 0) {
                       // Node names are restored in their saved order, keeping the track name at
                       // index 0.
                       String[] skynames = new String[item.skyNames.size()];
                       for (int i = 0; i< item.skyNames.size(); i++) {
                           skynames[i] = item.skyNames.get(i);
                       }
                       context.wrapper.setSkyInputNames(skynames);
                   } else {
                       throw new RuntimeException("restoreEffectContext() skyNames不能为空");
                   }

                   if (!TextUtils.isEmpty(item.skyTrackId)) {
                       context.wrapper.setSkyEffectTrackId(item.skyTrackId);
                   } else {
                       throw new RuntimeException("restoreEffectContext() skyEffectTrackId不能为空");
                   }

                   // 5. 生成刻录的EffectContext
                   mEffectContextList.add(context);
               }
           }
           // Returns true even if every item was skipped.
           return true;

        } else{
            Logger.error(TAG, "restoreEffectContext() failed, skyInputConfig is null.");
        }

        return false;
    }

    /**
     * Set once, by whichever of addEffect or restoreCustomEffect runs first; nothing here resets
     * it.
     */
    private SkyTimelineInfo mSkyTimelineInfo;
}
