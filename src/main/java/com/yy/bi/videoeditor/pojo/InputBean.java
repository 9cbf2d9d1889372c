package com.yy.bi.videoeditor.pojo;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One user input of a template (an entry of the template's "input_list"): what the user picks or
 * types (type: image, segmentimage, headsegmentimage, catdogsegment, video, multi_image,
 * multi_video, string, lyric, music, effect, open_camera, ...), and where and how the result is
 * written into the template's resource directory. All paths are relative to that directory.
 */
@Keep
public class InputBean implements Serializable, Cloneable {
    public String id;
    public String type;
    public String title;
    public String tips;
    /** Target file of this input. */
    public String path;
    /** Single image/video inputs of one group are merged into one multi input. */
    public String group;
    public List<InputMultiBean> multiPath = new ArrayList<>();
    public int minPathCount;
    /** Directory the clips of a smart-video input are written to. */
    public String multiDir;

    public int width;
    public int height;
    /** Maximum length: milliseconds for media, characters for text. */
    public int maxLength;
    public int aspectRatioType;
    /** The input may be left empty. */
    public boolean ignoreValid;
    public String mask;
    public String maskBg;
    public String photoTipsUrl;
    public int useThirdAvatar;

    // image processing
    public boolean needFace;
    public boolean needSegmentMask;
    public boolean needCatDogMask;
    public String hair;
    public String sky;
    public String clothes;
    public String comic;
    public String cartoon;
    /** Set at run time from the server's face-detection flags. */
    public boolean needFaceDetection;

    // text
    public String stringType;
    public int multiline;
    public int autoWrapLength;
    public String randomTextFromFile;
    public String fontName;
    public String fontPath;
    /** Where the text goes in the effect file at path. */
    public List<Key> keys;

    // music
    public String segmentRelativePath;
    public boolean autoSegmenting;
    public boolean autoTransition;

    // tts
    public String ttsPath;
    public String ttsName;
    public int ttsSpeed;
    public int ttsPit;
    public int ttsVolume;

    // effect choice
    public List<Dropdown> dropdown;
    public String uiinfoPath;

    public List<CameraInfo> multiCameraInfo;
    public List<ImageEffect> imageEffect;
    public SequenceFrameCfg sequenceFrameCfg;

    // server processing
    public String serverAiType;
    public ServerInputCfg serverInputCfg;
    public ServerOutputCfg serverOutputCfg;
    public List<InputMultiBean.AITask> aiTasks;
    public String serverStyle;
    public String serverPath;

    // locks
    public boolean showAd;
    public boolean numLock;

    /** The user's current choice (a path, MusicBean, Dropdown, EffectRecordData, ...). */
    public Object selectData;
    /** JSON of a preset selection ({"path": ..., "resourceType": ...}). */
    public String selectDataJson;

    /** Never null: a missing list is replaced by an empty one. */
    public List<InputMultiBean> getMultiPath() {
        if (multiPath == null) {
            multiPath = new ArrayList<>();
        }
        return multiPath;
    }

    /**
     * Extension of path with its dot, in lower case, e.g. ".jpg" for "a/b.JPG"; "" when path has
     * none.
     */
    public String pathExtension() {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dot).toLowerCase(Locale.US);
    }

    public boolean isNeedFaceDetection() {
        return needFaceDetection;
    }

    /** True when the template asks for faces or the server flagged this input's AI type. */
    public boolean needFaceDetect() {
        return needFace || needFaceDetection;
    }

    /**
     * Absolute path of the lyric file of a music input: next to the music file at path, same
     * name, extension ".json" (the lyric effect reads JSON lines). "" without a path.
     */
    public String getMusicLyric(String resPath) {
        if (path == null || resPath == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        String base = dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
        return joinPath(resPath, base + ".json");
    }

    /** Absolute path of the rhythm segment file, or null when the input names none. */
    public String getMusicSegmentFilePath(String resPath) {
        if (segmentRelativePath == null || segmentRelativePath.isEmpty()) {
            return null;
        }
        return joinPath(resPath, segmentRelativePath);
    }

    /** Joins with exactly one "/" between the parts, as VideoEditOptions.getResAbsolutePath. */
    private static String joinPath(String dir, String relative) {
        if (dir == null || relative == null) {
            return null;
        }
        boolean a = dir.endsWith("/");
        boolean b = relative.startsWith("/");
        if (a && b) {
            return dir + relative.substring(1);
        }
        return a || b ? dir + relative : dir + "/" + relative;
    }

    public boolean needShowAd() {
        return showAd;
    }

    public boolean haveNumLock() {
        return numLock;
    }

    /** True when any slot of multiPath is ad-locked. */
    public boolean multiPathShowAd() {
        if (multiPath != null) {
            for (InputMultiBean bean : multiPath) {
                if (bean != null && bean.showAd) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when any slot of multiPath is number-locked. */
    public boolean multiPathNumLock() {
        if (multiPath != null) {
            for (InputMultiBean bean : multiPath) {
                if (bean != null && bean.numLock) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A copy whose lists are new lists and whose cameras are copies, so the copy's cameras can be
     * changed or narrowed without touching this bean. Slots, dropdowns and other values are shared.
     */
    @Override
    public InputBean clone() {
        try {
            InputBean bean = (InputBean) super.clone();
            bean.multiPath = InputMultiBean.copyList(multiPath);
            bean.dropdown = InputMultiBean.copyList(dropdown);
            bean.keys = InputMultiBean.copyList(keys);
            bean.imageEffect = InputMultiBean.copyList(imageEffect);
            bean.aiTasks = InputMultiBean.copyList(aiTasks);
            if (multiCameraInfo != null) {
                bean.multiCameraInfo = new ArrayList<>();
                for (CameraInfo info : multiCameraInfo) {
                    bean.multiCameraInfo.add(info == null ? null : info.clone());
                }
            }
            return bean;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * One place in an effect JSON file that receives the input text: the member path key (e.g.
     * "texts[0].content"), the member replace_value set there, and the slice
     * [start_index, end_index) of the text (an empty slice means the whole text).
     */
    @Keep
    public static class Key implements Serializable {
        @SerializedName("key")
        public String key;
        @SerializedName("replace_value")
        public String replaceValue;
        @SerializedName("start_index")
        public int startIndex;
        @SerializedName("end_index")
        public int endIndex;

        public Key copy() {
            Key k = new Key();
            k.key = key;
            k.replaceValue = replaceValue;
            k.startIndex = startIndex;
            k.endIndex = endIndex;
            return k;
        }
    }

    /** One choice of an effect or text dropdown. */
    @Keep
    public static class Dropdown implements Serializable {
        public String name;
        /** File copied to the input's path when chosen (e.g. the icon or effect file). */
        public String path;
        public String uiinfoPath;
        public String videoPath;
        public String randomTextFromFile;
    }

    /** One camera position of an open_camera input. */
    @Keep
    public static class CameraInfo implements Serializable, Cloneable {
        public boolean frontCamera;
        public boolean switchCamera;
        public boolean enableShadow;
        public int outputWidth;
        public int outputHeight;
        public float speed = 1.0f;
        public String effectPath;
        public String backgroundMusic;
        /** Output file; its extension decides photo (.jpg/.png) or video (.mp4/.gif). */
        public String outputPath;
        /** Recording length in milliseconds. */
        public int recordDuration;
        /** Keep transparency: a .jpg capture is converted for a .png output. */
        public boolean needAlpha;

        public boolean isTakeVideo() {
            if (outputPath == null) {
                return false;
            }
            String p = outputPath.toLowerCase(Locale.US);
            return p.endsWith(".mp4") || p.endsWith(".gif");
        }

        @Override
        public CameraInfo clone() {
            try {
                return (CameraInfo) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** An effect a picked image is turned into a clip with (smart video). */
    @Keep
    public static class ImageEffect implements Serializable {
        public String imagePath;
        public String effectPath;
        /** Track (key frames) of the effect. */
        public String locusKeyframe;
        public String backgroundPath;
    }

    /** Input sent to the server for an AI step. */
    @Keep
    public static class ServerInputCfg implements Serializable {
        public List<Param> params;

        /** A deep copy, so a run can fill in paths, URLs and text without changing this config. */
        public ServerInputCfg copy() {
            ServerInputCfg cfg = new ServerInputCfg();
            if (params != null) {
                cfg.params = new ArrayList<>();
                for (Param p : params) {
                    cfg.params.add(p == null ? null : p.copy());
                }
            }
            return cfg;
        }

        @Keep
        public static class Param implements Serializable {
            public String type;
            public String content;
            public String localPath;
            public String remoteUrl;
            public String serverAiType;
            /** A next step fed with this step's output. */
            public ServerInputCfg serverInputCfg;
            // state of the last upload of this input
            public String inputFilePath;
            public long inputFileSize;
            public String inputFileMD5;
            public boolean hadLoaded;

            public boolean isFileType() {
                return ServerOutputCfg.TYPE_FILE.equalsIgnoreCase(type);
            }

            public boolean isTextType() {
                return ServerOutputCfg.TYPE_TEXT.equalsIgnoreCase(type);
            }

            public Param copy() {
                Param p = new Param();
                p.type = type;
                p.content = content;
                p.localPath = localPath;
                p.remoteUrl = remoteUrl;
                p.serverAiType = serverAiType;
                p.serverInputCfg = serverInputCfg == null ? null : serverInputCfg.copy();
                p.inputFilePath = inputFilePath;
                p.inputFileSize = inputFileSize;
                p.inputFileMD5 = inputFileMD5;
                p.hadLoaded = hadLoaded;
                return p;
            }
        }
    }

    /** What the server's AI step gives back and where it goes. */
    @Keep
    public static class ServerOutputCfg implements Serializable {
        public static final String TYPE_FILE = "file";
        public static final String TYPE_TEXT = "text";

        public List<Param> params;

        /** A deep copy, so a run can fill in results without changing this config. */
        public ServerOutputCfg copy() {
            ServerOutputCfg cfg = new ServerOutputCfg();
            if (params != null) {
                cfg.params = new ArrayList<>();
                for (Param p : params) {
                    cfg.params.add(p == null ? null : p.copy());
                }
            }
            return cfg;
        }

        @Keep
        public static class Param implements Serializable {
            /** Matched against the names of the server's results. */
            public String name;
            public String type;
            /** Text result. */
            public String content;
            /** File result URL. */
            public String remoteUrl;
            /** Where a file result is stored. */
            public String localPath;
            public String localPathCopy;
            /** Effect file a text result is written into, at keys. */
            public String effectPath;
            public List<Key> keys;
            public int multiline;
            public int autoWrapLength;

            public boolean isFileType() {
                return TYPE_FILE.equalsIgnoreCase(type);
            }

            public boolean isTextType() {
                return TYPE_TEXT.equalsIgnoreCase(type);
            }

            public Param copy() {
                Param p = new Param();
                p.name = name;
                p.type = type;
                p.content = content;
                p.remoteUrl = remoteUrl;
                p.localPath = localPath;
                p.localPathCopy = localPathCopy;
                p.effectPath = effectPath;
                if (keys != null) {
                    p.keys = new ArrayList<>();
                    for (Key k : keys) {
                        p.keys.add(k == null ? null : k.copy());
                    }
                }
                p.multiline = multiline;
                p.autoWrapLength = autoWrapLength;
                return p;
            }
        }
    }
}
