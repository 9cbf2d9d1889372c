package com.yy.skymedia;

/** Video format of a timeline or an export: size in pixels, frame rate and how clips are scaled. */
public final class SkyVideoParams {
    public int width = 720;
    public int height = 1280;
    public double frameRate = 30.0;
    public int scaleMode = 1;
}
