package com.dralavo.videocropper;

import java.io.Serializable;

/**
 * What VideoCropActivity hands back under "key_crop_result": the source and output paths, the kept
 * part of the source (clip rectangle in source pixels, start and length in ms) and the source and
 * output sizes (srcWeight/outputWeight are the heights).
 */
public class CropResult implements Serializable {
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
