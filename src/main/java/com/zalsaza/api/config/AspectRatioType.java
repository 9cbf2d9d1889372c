package com.zalsaza.api.config;

/** The output aspect ratios the recorder can crop to. */
public enum AspectRatioType {
    ASPECT_RATIO_4_3(4, 3),
    ASPECT_RATIO_16_9(16, 9),
    ASPECT_RATIO_1_1(1, 1);

    public final int width;
    public final int height;

    AspectRatioType(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
