package com.zalsaza.api.config;

/** The capture resolutions the recorder supports (portrait width x height). */
public enum ResolutionType {
    R540P(540, 960),
    R576X1024(576, 1024),
    R720P(720, 1280),
    R540X720(540, 720),
    R384X640(384, 640),
    R1080P(1080, 1920),
    R720X960(720, 960),
    R1080x1440(1080, 1440);

    public final int width;
    public final int height;

    ResolutionType(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
