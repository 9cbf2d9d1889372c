package com.zalsaza.gpuimagefilter.param;

import java.util.List;

/** Parameters of the merged-video filter (type 21): the videos merged into the effect. */
public class MergedVideoFilterParameter {
    public List<VideoInfo> mVideoInfoList;

    /** One video: its file and the effect time it starts at (ms). */
    public static class VideoInfo {
        public String videoPath;
        public long startTime;
    }
}
