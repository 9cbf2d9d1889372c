/*
 * Fallback image-analysis service that does no detection. Face checks return false, and landmark,
 * cartoon and comic queries return null. Every segmentation-style fetch returns the input bitmap
 * unchanged, so callers get the original image instead of a mask.
 */
package app.jalvevan;

import android.graphics.Bitmap;

public class DefaultVenusImpl implements VenusService2 {
    @Override
    public boolean hasFace(Bitmap src) {
        return false;
    }

    @Override
    public boolean detectFaceAndSaveLandmark(String path, String jsonPath) {
        return false;
    }

    @Override
    public Object getLandmarks(Bitmap src) {
        return null;
    }

    @Override
    public Bitmap removeBackground(Bitmap src) {
        // Returns the same Bitmap instance, not a copy, so recycling the result also recycles the
        // caller's input.
        return src;
    }

    @Override
    public Bitmap fetchHead(Bitmap src) {
        return src;
    }

    @Override
    public Bitmap fetchSky(Bitmap src) {
        return src;
    }

    @Override
    public Bitmap fetchHair(Bitmap src, boolean isHorizontal) {
        return src;
    }

    @Override
    public Bitmap fetchHair(Bitmap src) {
        return src;
    }

    @Override
    public Bitmap fetchSky(Bitmap src, boolean isHorizontal) {
        return src;
    }

    @Override
    public Bitmap fetchClothes(Bitmap src, boolean isHorizontal) {
        return src;
    }

    @Override
    public Bitmap fetchClothes(Bitmap src) {
        return src;
    }

    @Override
    public Bitmap fetchCatDogMask(Bitmap src, boolean isHorizontal) {
        return src;
    }

    @Override
    public Bitmap fetchSegmentMask(Bitmap src, boolean isHorizontal) {
        return src;
    }

    @Override
    public CartoonResult fetchCartoon(Bitmap src) {
        return null;
    }

    @Override
    public Bitmap fetchComic(Bitmap src) {
        // Unlike the fetch methods above, the comic call returns null rather than the input.
        return null;
    }

    @Override
    public boolean detectFaceAndSaveLandmarkV2(String path, String jsonPath) {
        return false;
    }

    @Override
    public Object getLandmarksV2(Bitmap src) {
        return null;
    }

    @Override
    public String[] getSupportedModels() {
        // An empty array rather than null, so callers can loop over it without a check.
        return new String[0];
    }
}
