package com.yy.bimodule.resourceselector.resource;

import java.io.Serializable;

/**
 * How a picked image is cropped: the aspect ratio (aspectX:aspectY, none when either is 0 or less),
 * the output size, an optional mask image drawn over the crop frame, the longest side allowed and the
 * caller's aspect-ratio kind.
 */
public class CropOption implements Serializable {
    public int aspectX;
    public int aspectY;
    public int outputX;
    public int outputY;
    public String maskFilePath;
    public int maxLength;
    public int aspectRatioType;

    public CropOption(int aspectX, int aspectY, int outputX, int outputY, String maskFilePath, int maxLength,
                      int aspectRatioType) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.outputX = outputX;
        this.outputY = outputY;
        this.maskFilePath = maskFilePath;
        this.maxLength = maxLength;
        this.aspectRatioType = aspectRatioType;
    }
}
