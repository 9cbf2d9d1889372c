package com.yy.skymedia;

/** Description of a resource's video stream; a negative streamIndex means there is none. */
public class SkyVideoStream {
    public int streamIndex = -1;
    public double duration;
    public int width;
    public int height;
    public double frameRate;
    public int rotation;
}
