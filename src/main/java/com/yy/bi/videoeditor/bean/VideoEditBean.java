/*
 * Holds the material settings for one edit: background music and video volume, the source video,
 * face-mesh and motion-capture options, and the effect video settings. VideoPlayInfo tracks
 * whether playback uses a list of effect videos or one merged video, and VideoType tags that
 * choice with a numeric code.
 */
package com.yy.bi.videoeditor.bean;

import com.yy.bi.videoeditor.pojo.uiinfo.FaceMeshConfig;
import com.yy.bi.videoeditor.pojo.uiinfo.MergedVideoConfig;
import com.yy.bi.videoeditor.pojo.uiinfo.MultiMappingModel;
import com.yy.bi.videoeditor.pojo.uiinfo.VideoConfig;
import com.yy.bi.videoeditor.pojo.uiinfo.VideoEffectConfig;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片、视频等素材相关配置
 */
public class VideoEditBean implements Serializable {
    public String bgMusicPath;             //背景音乐path
    public float bgMusicVolRate = 1.0f;    //背景音乐音量系数
    public float bgVideoVolRate = 1.0f;    //背景视频音量系数
    public int bgMusicStartTime = 0;       //背景音乐起始时间
    public String srcVideoPath;             //输入视频path
    public long videoDuration = -1L;           //padding视频duration

    public ArrayList<Integer> magicAudioIds; //表示使用了什么变声效果

    public FaceMeshConfig facemeshConfig;
    /**
     * The field is final, so callers update this object in place and reset it with clear() instead
     * of replacing it.
     */
    public final VideoPlayInfo videoPlayInfo = new VideoPlayInfo();//视频播放相关的参数类
    public boolean needModeling = false;   //动作捕捉人脸建模开关
    public boolean useEffectMapping = false;   //是否使用效果视频映射
    /**
     * These three lists are final and start empty, so callers fill and clear them but never
     * reassign them.
     */
    public final List<MultiMappingModel> multiMapping = new ArrayList<>();   //动作捕捉多人人脸定位框参数
    public final List<String> faceDetectFiles = new ArrayList<>();
    public final List<String> randomFilterParams = new ArrayList<>();
    @Deprecated
    @Nullable
    public String faceDetectFile;           //动作捕捉人脸识别模型文件绝对路径
    public VideoConfig videoConfig = new VideoConfig();       //特效视频信息及合并视频信息
    public boolean needFrequency = false;   //是否需要增加频率分析

    /**
     * 视频播放相关的参数类
     */
    public static class VideoPlayInfo implements Serializable {
        //是否已合并视频、转场
        public VideoType type = VideoType.VIDEO_LIST;

        /**
         * 特效视频列表
         */
        public final List<VideoEffectConfig> videoList = new ArrayList<>();

        public MergedVideoConfig mergedVideo = null;

        /**
         * Restores the initial state: an empty list, no merged video and type VIDEO_LIST.
         */
        public void clear() {
            videoList.clear();
            mergedVideo = null;
            type = VideoType.VIDEO_LIST;
        }
    }

    /**
     * 视频类型及其编号
     */
    public enum VideoType {
        /**
         * number() returns the code given here, and MERGED_VIDEO and TRANSITION_VIDEO both carry
         * 1. Compare the constants themselves when the two must be told apart.
         */
        VIDEO_LIST(0),
        MERGED_VIDEO(1),
        TRANSITION_VIDEO(1),
        NO_FOUND(99);

        VideoType(int number) {
            this.number = number;
        }
        public int number() {
            return number;
        }
        private int number;
    }
}
