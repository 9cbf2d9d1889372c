/*
 * Declares operations that take a Bitmap, or image paths plus an output path. They return a
 * success flag, Venus or Venus2 landmark arrays, a derived Bitmap, or a SegmentResult. @Keep stops
 * code shrinkers from stripping or renaming the interface. The implementation is supplied
 * elsewhere, so this file fixes only the call signatures.
 */
package com.dralavo.venus;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import com.venus.Venus;
import com.venus.Venus2;

@Keep
public interface VenusService {
    boolean hasFace(Bitmap bitmap);

    Venus.VN_FaceFrameDataArr getLandmarks(Bitmap bitmap);

    Venus2.VN2_FaceFrameDataArr getLandmarksV2(Bitmap bitmap);

    @Deprecated
    boolean detectFaceData(String outputPath, String... imagePaths);

    @Deprecated
    boolean initVenusFaceDetectForVideo();

    boolean initVenusFaceDetectForVideoV2();

    boolean detectFaceAndSaveLandmark(String imagePath, String outputPath);

    boolean detectFaceAndSaveLandmarkV2(String imagePath, String outputPath);

    Bitmap fetchHead(Bitmap bitmap);

    Bitmap fetchHeadV2(Bitmap bitmap);

    Bitmap removeBackground(Bitmap bitmap);

    /**
     * Holds an int type and a path, plus a Bitmap. The two-argument constructor leaves the Bitmap
     * null, so callers must check it before use.
     */
    public static class SegmentResult {
        public int type;
        public String path;
        public Bitmap bitmap = null;

        public SegmentResult(int type, String path, Bitmap bitmap) {
            this.type = type;
            this.path = path;
            this.bitmap = bitmap;
        }

        public SegmentResult(int type, String path) {
            this.type = type;
            this.path = path;
        }
    }

    Bitmap fetchHair(Bitmap bitmap);

    Bitmap fetchHair(Bitmap bitmap, boolean flag);

    Bitmap fetchComic(Bitmap bitmap);

    VenusService.SegmentResult fetchCartoon(Bitmap bitmap);

    Bitmap fetchSky(Bitmap bitmap);

    Bitmap fetchSky(Bitmap bitmap, boolean flag);

    Bitmap fetchHeadForAlphaMask(Bitmap bitmap, int mode);

    Bitmap fetchClothes(Bitmap bitmap);

    Bitmap fetchClothes(Bitmap bitmap, boolean flag);

    Bitmap fetchSegmentForAlphaMask(Bitmap bitmap, int mode);

    Bitmap fetchSegmentMask(Bitmap bitmap, boolean flag);

    Bitmap fetchCatDogMask(Bitmap bitmap, boolean flag);
}
