/*
 * Plain holder of encoding settings: video and audio each have an enable flag, bit rate and params
 * object; defaults set video to 1650000, audio to 64000.
 */
package com.yy.skymedia;

import androidx.annotation.NonNull;

public final class SkyEncodingParams {
    public boolean isVideoEnabled = true;
    public boolean isVideoHardencode = false;
    public long videoBitRate = 1650000;
    public @NonNull SkyVideoParams videoParams = new SkyVideoParams();

    public boolean isAudioEnabled = true;
    public long audioBitRate = 64000;
    public @NonNull SkyAudioParams audioParams = new SkyAudioParams();

    public int notifyProgressInterval = 30;
}
