/*
 * Holds the parameters for exporting one video: filter, destination path, bitrate, duration,
 * watermark settings and the voice-change file, together with the edit settings it came from.
 */
package com.yy.bi.videoeditor.bean;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 用以导出对应的视频文件所需要的属性
 */
public class VideoExportBean implements Serializable {
    public String filter = "";       //滤镜名称
    public String dstPath = "";       //输出视频的绝对路径

    private int videoBitrate;       //指定视频的比特率
    public int videoDuration; //素材视频长度
    public int watermark = 0;           //是否需要添加水印
    public long userId = 0;

    /**
     * Defaults to an immutable empty list, so callers must assign a new list instead of adding to
     * the default.
     */
    @NonNull
    public List<Integer> watermarkEffectIds = Collections.emptyList();
    public String magicAudioFilePath = "";   //变声文件路径
    public VideoEditBean videoEditBean;

    /**
     * Inserts "_export" before the last extension: "/v/a.mp4" becomes "/v/a_export.mp4". replace
     * swaps every occurrence of that extension text in the path, and a path with no dot throws.
     */
    private String genExportPath(String inputPath) {
        String extension = inputPath.substring(inputPath.lastIndexOf("."));
        return inputPath.replace(extension, "_export" + extension);
    }

    /**
     * 获取视频比特率，未设置时返回默认值 1200
     *
     * @return 视频比特率
     */
    public int getVideoBitrate() {
        // A value of 0 or less counts as unset and gives 1200.
        if (videoBitrate > 0)
            return videoBitrate;
        else
            return 1200;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    @NotNull
    @Override
    public String toString() {
        return "VideoExportBean{" +
            "filter=" + filter +
            ", dstPath=" + dstPath +
            ", videoBitrate=" + videoBitrate +
            '}';
    }
}
