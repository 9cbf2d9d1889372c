/*
 * Image-analysis contract covering face detection and landmarks, segmentation fetches that return
 * a bitmap for one region, and cartoon or comic stylisation.
 */
package app.jalvevan;

import android.graphics.Bitmap;

public interface VenusService2 {
    boolean hasFace(Bitmap bitmap);

    boolean detectFaceAndSaveLandmark(String path, String jsonPath);

    Object getLandmarks(Bitmap bitmap);

    Bitmap removeBackground(Bitmap bitmap);

    Bitmap fetchHead(Bitmap bitmap);

    Bitmap fetchSky(Bitmap bitmap);

    Bitmap fetchHair(Bitmap bitmap, boolean flipH);

    Bitmap fetchHair(Bitmap bitmap);

    Bitmap fetchSky(Bitmap bitmap, boolean flipH);

    Bitmap fetchClothes(Bitmap bitmap, boolean flipH);

    Bitmap fetchClothes(Bitmap bitmap);

    Bitmap fetchCatDogMask(Bitmap bitmap, boolean flipH);

    Bitmap fetchSegmentMask(Bitmap bitmap, boolean flipH);

    /**
     * Bundles a status code and a message with the output image; DefaultVenusImpl never creates
     * one.
     */
    class CartoonResult {
        public int status;
        public String message;
        public Bitmap image;
    }

    CartoonResult fetchCartoon(Bitmap input);

    Bitmap fetchComic(Bitmap image);

    /**
     * The V2 variants take an image file path and a landmark JSON path, mirroring
     * detectFaceAndSaveLandmark and getLandmarks.
     */
    boolean detectFaceAndSaveLandmarkV2(String imgFilePath, String jsonFilePath);

    Object getLandmarksV2(Bitmap bitmap);

    String[] getSupportedModels();
}
