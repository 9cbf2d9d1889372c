package com.bi.minivideo.main.camera.record.game.http;

import androidx.annotation.Keep;

/**
 * One entry of a music beat config's "pcmList": the loudness of the track at a time (ms), as a
 * percentage (strengthRatio, smoothStrengthRatio). Filled by Gson from the JSON field names.
 */
@Keep
public class PcmInfo {
    public long time;
    public float strengthRatio;
    public float smoothStrengthRatio;
}
