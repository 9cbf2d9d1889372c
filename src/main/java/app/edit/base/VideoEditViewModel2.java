/*
 * Holds the state of one video edit: the SDK options set by the caller, a VideoEditBean filled
 * from them, and a lazily parsed uiinfo.conf from the options' resource folder. setOptions has to
 * come first, because most methods read options without a null check. loadVideoInfo and
 * loadExtendInfo copy the configuration into the bean, clearing earlier contents before refilling,
 * and they log and report failures instead of throwing. loadExtendInfo reads the video type that
 * loadVideoInfo sets, so running loadVideoInfo first lets the transition-video source path be
 * filled.
 */
package app.edit.base;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;

import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditBean;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.pojo.VideoInputBean;
import com.yy.bi.videoeditor.pojo.uiinfo.MultiMappingModel;
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf;
import com.yy.bi.videoeditor.pojo.uiinfo.VideoConfig;
import com.yy.bi.videoeditor.pojo.uiinfo.VideoEffectConfig;
import com.yy.bi.videoeditor.util.OrangeFilterUtil;

import app.media.util.FileUtils;
import app.jalvevan.JalveVan;
import app.video.editor.EffectFileUtils;
import com.ai.material.pro.util.Version;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import app.log.Logger;

public class VideoEditViewModel2 extends AndroidViewModel {

    public final Application application;

    //封装编辑需要的数据
    public VideoEditBean editBean = new VideoEditBean();
    //编辑sdk输入参数
    public VideoEditOptions options;
    /**
     * Parsed once and then cached. It stays null when the file is missing or parsing fails, so
     * later calls try again.
     */
    public UIInfoConf uiInfoConf = null;

    public VideoEditViewModel2(@NonNull Application application) {
        super(application);
        this.application = application;
    }

    /**
     * 获取背景音乐弊的音量大小
     *
     * @return 音量大小
     */
    public float getBgMusicVolume(String audioFilePath) {
        // Starts at full volume and changes only when the configured background-music path
        // contains the file name at an index above zero; a vol of 80 gives 0.8. This value is not
        // clamped, unlike the one set in initBgMusic.
        float newVolume = 1f;
        String audioFileName = new File(audioFilePath).getName();
        VideoInputBean.VideoMusicBean videoMusicBean = options.videoInputBean.videoMusic;
        VideoInputBean.BgMusicBean bgMusicBean = videoMusicBean == null ? null : videoMusicBean.bgMusic;
        if (bgMusicBean != null && bgMusicBean.path != null && bgMusicBean.path.indexOf(audioFileName) > 0) {
            newVolume = bgMusicBean.vol / 100.f;
        }
        return newVolume;
    }


    public boolean needsFilterUpdate() {
        Version previous = new Version(
                EffectFileUtils.getEffectVersion(options.getResAbsolutePath(options.videoInputBean.videoEffect))
        );
        Version current = new Version(OrangeFilterUtil.getFilterVersion(application));
        // Compares the version recorded for the input's effect with the installed filter version,
        // and returns true when the installed one is equal or newer.
        return current.compareTo(previous) >= 0;
    }

    @Nullable
    public UIInfoConf getUiInfoConf() {
        if (uiInfoConf == null) {
            // A null options object, a null path, a missing file or a directory each return null,
            // and nothing is cached in those cases.
            String filePath = null;
            if (options != null) {
                filePath = options.getResAbsolutePath("uiinfo.conf");
            }
            if (null == filePath) {
                Logger.error("VideoEditFragment", "getUIInfoConf failed. uiinfo.conf file path is null!");
                return null;
            }

            File confFile = new File(filePath);
            if (!confFile.exists() || !confFile.isFile()) {
                Logger.error("VideoEditFragment", "getUIInfoConf failed. uiinfo.conf file is not exist or is not File!");
                return null;
            }
            try {
                uiInfoConf = UIInfoConf.fromFile(confFile);
            } catch (Exception e) {
                // Parse errors are reported rather than thrown, which leaves the cache null.
                JalveVan.getInstance().getReport().reportError(e);
            }
        }
        return uiInfoConf;
    }

    public VideoEditBean getEditBean() {
        return editBean;
    }

    public VideoEditOptions getOptions() {
        return options;
    }


    public void loadExtendInfo() {
        try {
            UIInfoConf uiInfoConf = getUiInfoConf();
            if (null == uiInfoConf) {
                Logger.info("VideoEditFragment", "initExtendInfo failed. uiInfoConf is null!");
                return;
            }
            // Clears the lists first, so repeated calls replace the entries instead of appending
            // to them.
            editBean.faceDetectFiles.clear();
            editBean.multiMapping.clear();
            editBean.randomFilterParams.clear();

            editBean.needModeling = uiInfoConf.needModeling;
            if (uiInfoConf.useEffectMapping && uiInfoConf.multiMapping != null) {
                editBean.useEffectMapping = true;
                for (MultiMappingModel multiMappingModel : uiInfoConf.multiMapping) {
                    // Copies only the image count, video count and effect path into fresh models,
                    // rather than sharing the parsed objects.
                    MultiMappingModel model = new MultiMappingModel();
                    model.imageCount = multiMappingModel.imageCount;
                    model.videoCount = multiMappingModel.videoCount;
                    model.effectPath = multiMappingModel.effectPath;
                    editBean.multiMapping.add(model);
                }
            }

            //信息赋值
            editBean.needFrequency = uiInfoConf.needFrequency;
            editBean.faceDetectFile = uiInfoConf.faceDetectFile;
            if (null != uiInfoConf.faceDetectFiles) {
                editBean.faceDetectFiles.addAll(uiInfoConf.faceDetectFiles);
            }
            if (uiInfoConf.randomFilterParam != null) {
                // The single random filter param is added first and the list after it, so both
                // forms can be combined.
                editBean.randomFilterParams.add(uiInfoConf.randomFilterParam);
            }
            if (uiInfoConf.randomFilterParams != null) {
                editBean.randomFilterParams.addAll(uiInfoConf.randomFilterParams);
            }
            editBean.videoConfig = uiInfoConf.videoConfig;
            // A missing config is replaced by an empty VideoConfig, so later reads of
            // editBean.videoConfig need no null check.
            if (editBean.videoConfig == null) {
                editBean.videoConfig = new VideoConfig();
            }
            List<VideoEffectConfig> effectConfigs = editBean.videoConfig.videos;
            if (effectConfigs != null && effectConfigs.size() > 0) {
                // For transition videos, the first configured effect file becomes the source video
                // path; this relies on the type that loadVideoInfo stores.
                if (editBean.videoPlayInfo.type == VideoEditBean.VideoType.TRANSITION_VIDEO) {
                    editBean.srcVideoPath = options.getResAbsolutePath(effectConfigs.get(0).filePath);
                }
            }
            editBean.facemeshConfig = uiInfoConf.facemeshConfig;
        } catch (Exception e) {
            // Any failure is logged and reported, and bean fields already set before it keep their
            // new values.
            Logger.errorWithThrowable("VideoEditFragment", "initExtendInfo Failed!", e);
            JalveVan.getInstance().getReport().reportError(e);
        }
    }

    public String getResAbsolutePath(String fileName) {
        return options.getResAbsolutePath(fileName);
    }

    public void copyFonts() {
        // For each input with both a font path and a font name, copies the named font into the
        // resource folder at that path. A missing source file or a copy error only prints a stack
        // trace, and the loop moves on to the next input.
        for (InputBean inputBean : options.inputBeanList) {
            if (!TextUtils.isEmpty(inputBean.fontPath) && !TextUtils.isEmpty(inputBean.fontName)) {
                File fontTarFile = new File(options.getResAbsolutePath(inputBean.fontPath));
                File fontSrcFile = new File(options.getFontPath(inputBean.fontName));
                if (fontSrcFile.exists()) {
                    try {
                        FileUtils.copyFile(fontSrcFile, fontTarFile);
                    } catch (IOException e) {
                        new VideoEditException(application.getString(R.string.video_editor_copy_font_fail), e)
                                .printStackTrace();
                    }
                } else {
                    new VideoEditException(application.getString(R.string.video_editor_copy_font_error_no_find),
                            "copy font file failed:" + fontSrcFile + " is not exist.")
                            .printStackTrace();
                }
            }
        }
    }

    public void loadVideoInfo() {
        Logger.info("VideoEditFragment", "initVideoInfo Options:" + options.toString());
        try {
            UIInfoConf uiInfoConf = getUiInfoConf();
            if (null == uiInfoConf) {
                Logger.error("VideoEditFragment", "initVideoInfo failed. uiInfoConf is null");
                // Throwing here sends the missing config into the same log-and-report path below.
                Exception exception = new Exception("initVideoInfo failed. uiInfoConf is null");
                throw exception;
            }
            // Resets the play info before refilling, so the type and video list reflect only this
            // call.
            editBean.videoPlayInfo.clear();
            editBean.videoPlayInfo.videoList.clear();
            editBean.videoPlayInfo.type = EffectFileUtils.getVideoType(uiInfoConf.videoConfig);
            //有混剪配置，则保存
            if (editBean.videoPlayInfo.type == VideoEditBean.VideoType.MERGED_VIDEO) {
                // Merged videos keep the nested video config of the merged-video block.
                editBean.videoPlayInfo.mergedVideo = uiInfoConf.videoConfig.mergedVideo.videoConfig;
            }
            List<VideoEffectConfig> cloneVideos = EffectFileUtils.copyEffectConfigs(uiInfoConf.videoConfig);
            if (cloneVideos != null && cloneVideos.size() > 0) {
                String srcVideoPath = options.getResAbsolutePath(options.videoInputBean.videoPath);
                //过滤路径为空，或者路径为输入的源视频路径的节目视频
                Iterator<VideoEffectConfig> iterator = cloneVideos.iterator();
                // Each entry's path is rewritten to an absolute path, then entries whose path is
                // null or equals the input's own source video (ignoring case) are dropped. A
                // matching path is non-null, so the two removals never hit the same entry.
                while (iterator.hasNext()) {
                    VideoEffectConfig effectConfig = iterator.next();
                    effectConfig.videoPath = options.getResAbsolutePath(effectConfig.videoPath);
                    if (effectConfig.videoPath != null && effectConfig.videoPath.equalsIgnoreCase(srcVideoPath)) {
                        iterator.remove();
                    }
                    if (effectConfig.videoPath == null) {
                        iterator.remove();
                    }
                }
                if (cloneVideos.size() > 0) {
                    editBean.videoPlayInfo.videoList.addAll(cloneVideos);
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("VideoEditFragment", "initVideoInfo Failed!", e);
            JalveVan.getInstance().getReport().reportError(e);
        }
    }

    /**
     * 设置背景音乐音量
     */
    public void initBgMusic() {
        // Reset first, so an absent or missing file leaves no music path from an earlier call.
        editBean.bgMusicPath = null;
        VideoInputBean videoInputBean = options.videoInputBean;
        VideoInputBean.VideoMusicBean videoMusicBean = videoInputBean.videoMusic;
        if (videoMusicBean != null) {
            //BgMusic
            VideoInputBean.BgMusicBean bgMusicBean = videoMusicBean.bgMusic;
            if (null != bgMusicBean) {
                int vol = Math.min(bgMusicBean.vol, 100);
                vol = Math.max(0, vol);
                // Volume is clamped into 0..100 and scaled, so 150 gives 1.0 and 40 gives 0.4.
                editBean.bgMusicVolRate = vol / 100f;
                if (!TextUtils.isEmpty(videoMusicBean.bgMusic.path)) {
                    String bgMusicPath = options.getResAbsolutePath(videoMusicBean.bgMusic.path);
                    // The resolved path is kept only if the file exists on disk.
                    if (new File(bgMusicPath).exists()) {
                        editBean.bgMusicPath = bgMusicPath;
                    }
                }
            }
            //OriginalMusic
            VideoInputBean.OriginalMusicBean originalMusicBean = videoMusicBean.originalMusic;
            if (null != originalMusicBean) {
                int vol = Math.min(originalMusicBean.vol, 100);
                vol = Math.max(0, vol);
                // The original audio volume goes through the same clamping and scaling into 0..1.
                editBean.bgVideoVolRate = vol / 100f;
            }
        }
    }

    public void setOptions(VideoEditOptions options) {
        this.options = options;
    }

    public boolean isVideoInput(String filePath) {
        String inFileName = new File(filePath).getName();
        // True when any input of type "video" has a path that contains the given file's name at an
        // index above zero; inputs of other types are ignored.
        for (InputBean inputBean : options.inputBeanList) {
            if (inputBean.type.equals("video")) {
                if (inputBean.path.indexOf(inFileName) > 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
