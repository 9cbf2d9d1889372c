/*
 * Groups the value types shared by the video recording code: a width and height pair, preview
 * settings with defaults, enums that carry fixed integer codes, and a lookup table from flash mode
 * to a lowercase name. Every type is a plain holder with public fields or constants, so nothing
 * here checks ranges or keeps state beyond what callers write into it.
 */
package com.zalsaza.api.videorecord;

import java.util.HashMap;

public class CameraDataUtils
{

    /**
     * Mutable size pair whose toString gives a form such as "1280x720".
     */
    public static class ResolutionSize {

        public ResolutionSize(int w, int h) {
            this.width = w;
            this.height = h;
        }

        // copy ctor
        public ResolutionSize(ResolutionSize src) {
            // A null source leaves both fields at the int default of 0, so the copy becomes 0x0
            // instead of throwing.
            if (src != null) {
                this.width = src.width;
                this.height = src.height;
            }
        }

        @Override
        public String toString() {
            return this.width + "x" + this.height;
        }

        public int width;
        public int height;
    }

    /**
     * Defaults describe a 720x1280 portrait preview at 30 frames per second with no crop offset.
     */
    public static class PreviewConfig {
        public int cropX = 0;
        public int width = 720;
        public int height = 1280;
        public CameraResolutionMode resolutionMode = CameraResolutionMode.CAMERA_RESOLUTION_PRECISE_MODE;
        public int frameRate = 30;
    }

    /**
     * FacingUnknown uses -1 so it cannot collide with the codes 0 and 1 of the real facings.
     */
    public enum CameraFacing
    {
        FacingUnknown(-1),
        FacingBack(0),
        FacingFront(1);

        private final int value;

        private CameraFacing(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    };


    /**
     * Codes 0 to 4 follow declaration order, so getValue equals ordinal for every constant.
     */
    public enum FlashMode
    {
        FlashOff(0),
        FlashOn(1),
        FlashTorch(2),
        FlashAuto(3),
        FlashRedEye(4);

        private final int value;

        private FlashMode(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

    };

    public static class DefaultFacingHolder
    {
        public CameraFacing facing;

        /**
         * A new holder reports FacingUnknown until a caller assigns a real facing.
         */
        public DefaultFacingHolder() {
            facing = CameraFacing.FacingUnknown;
        }
    }

    public enum CameraState
    {
        CameraStateClosed(0),
        CameraStateOpen(1),
        CameraStatePreview(2);
        private final int value;

        private CameraState(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    };

    public enum CameraResolutionMode {
        CAMERA_RESOLUTION_PRECISE_MODE ,
        CAMERA_RESOLUTION_RANGE_MODE
    };


    public enum CameraDataFormat {
        CameraDataUnknown,
        CameraDataNV21,
        CameraDataGray8,  //  only gray image
        CameraDataRGBA8888,
        CameraDataYUV_888_Skip1;

    } 

    /**
     * Filled once in the static block when the class loads, with one entry per FlashMode constant,
     * so a lookup with any non-null mode finds a name.
     */
    public static final HashMap<FlashMode,String> flashModeNames = new HashMap<FlashMode,String>();
    static {
        flashModeNames.put(FlashMode.FlashOff, "off");
        flashModeNames.put(FlashMode.FlashOn, "on");
        flashModeNames.put(FlashMode.FlashTorch, "torch");
        flashModeNames.put(FlashMode.FlashAuto, "auto");
        flashModeNames.put(FlashMode.FlashRedEye, "red-eye");
    }

}
