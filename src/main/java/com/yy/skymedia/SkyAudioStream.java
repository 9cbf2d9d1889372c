package com.yy.skymedia;

/** Description of a resource's audio stream; a negative streamIndex means there is none. */
public class SkyAudioStream {
    public int streamIndex = -1;
    public double duration;
    public int sampleRate;
    public int channelCount;
}
