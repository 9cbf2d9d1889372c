package com.yy.skymedia;

/** Audio format of a timeline or an export. */
public final class SkyAudioParams {
    public int sampleRate = 44100;
    public int channelCount = 2;
    public int format = 1;
}
