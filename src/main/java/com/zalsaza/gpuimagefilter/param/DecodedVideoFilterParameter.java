package com.zalsaza.gpuimagefilter.param;

import java.util.List;

/** Parameters of the decoded-videos filter (type 20): the videos it plays into the effect. */
public class DecodedVideoFilterParameter {
    public List<VideoInfo> mVideoInfoList;

    /** One video: its file, the effect time it starts at (ms) and whether it loops. */
    public static class VideoInfo {
        public String videoPath;
        public long startTime;
        public boolean loop;
    }
}
