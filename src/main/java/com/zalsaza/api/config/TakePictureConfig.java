/*
 * Public, mutable settings for taking a picture while recording video, with defaults of a
 * 1080x1440 picture at 4:3, mirrored output, autofocus on and no callback.
 */
package com.zalsaza.api.config;

import engine.core.camera.picture.PictureListener;

/**
 * TakePicture On VideoRecorder Config
 * Default is  4:3(1080*1440), mirror
 */
public class TakePictureConfig {
    public PictureListener callback = null;
    public ResolutionSetType resolutionSetType = ResolutionSetType.SET_RESOLUTION;
    public AspectRatioType aspectRatioType = AspectRatioType.ASPECT_RATIO_4_3;
    /**
     * 1440 divided by 1080 is 4/3, so the default size matches the default 4:3 ratio in portrait
     * orientation.
     */
    public int pictureWidth = 1080;
    public int pictureHeight = 1440;
    public boolean mirror = true;
    public boolean autoFocus = true;


    public enum ResolutionSetType {
        SET_RESOLUTION,
        AUTO_RESOLUTION,
    }

}
