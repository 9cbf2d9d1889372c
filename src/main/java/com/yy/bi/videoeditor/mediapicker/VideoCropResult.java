package com.yy.bi.videoeditor.mediapicker;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * Outcome of the video cropper: source and output files, the kept rectangle of the source frame,
 * source and output sizes (srcWeight/outputWeight are the heights) and the kept time range in ms.
 */
@Keep
public class VideoCropResult implements Serializable {
    public String srcPath;
    public String outputPath;
    public int clipLeft;
    public int clipTop;
    public int clipRight;
    public int clipBottom;
    public int srcWidth;
    public int srcWeight;
    public int outputWidth;
    public int outputWeight;
    public long startMs;
    public long durationMs;
}
