/*
 * Adapts the app's VenusService to the editor's VenusService2 interface. The service is looked up
 * once from Axis in an instance initializer, and the image methods delegate to it. fetchCartoon
 * copies its result into the editor's result type, and getSupportedModels asks a separate resource
 * service.
 */
package app.server.api;

import android.graphics.Bitmap;

import com.dralavo.venus.VenusResourceService;
import com.dralavo.venus.VenusService;

import app.jalvevan.VenusService2;

import tv.athena.core.axis.Axis;

/**
 * VENUS 动漫实现
 */
public class VenusCartoonImpl implements VenusService2 {
    public VenusService venusService;

    {
        // Runs at construction, before any method. The delegating methods assume this lookup found
        // a service.
        venusService = Axis.Companion.getService(VenusService.class);
    }

    @Override
    public String[] getSupportedModels() {
        VenusResourceService venusResourceService = Axis.Companion.getService(VenusResourceService.class);
        // Either a missing resource service or a null model list yields an empty array, so callers
        // never receive null.
        String[] models = (venusResourceService == null) ? null : venusResourceService.getVenusModelHadLoad("venus");
        if (models == null) {
            models = new String[0];
        }
        return models;
    }

    @Override
    public boolean detectFaceAndSaveLandmark(String inputImage, String saveFileName) {
        return venusService.detectFaceAndSaveLandmark(inputImage, saveFileName);
    }
    
    @Override
    public boolean detectFaceAndSaveLandmarkV2(String inputImage, String saveFileName) {
        return  venusService.detectFaceAndSaveLandmarkV2(inputImage, saveFileName);
    }

    @Override
    public VenusService2.CartoonResult  fetchCartoon(Bitmap inputImage) {
        VenusService.SegmentResult segmentResult = venusService.fetchCartoon(inputImage);
        // Copies type, path and bitmap into status, message and image. segmentResult is used
        // without a check, so VenusService.fetchCartoon must return non-null.
        VenusService2.CartoonResult segmentResult2 = new VenusService2.CartoonResult();
        segmentResult2.status = segmentResult.type;
        segmentResult2.message = segmentResult.path;
        segmentResult2.image = segmentResult.bitmap;
        return segmentResult2;
    }

    @Override
    public Bitmap fetchCatDogMask(Bitmap inputImage, boolean saveCacheEnable) {
        return venusService.fetchCatDogMask(inputImage, saveCacheEnable);
    }

    @Override
    public Bitmap fetchClothes(Bitmap inputImage, boolean saveCacheEnable) {
        return venusService.fetchClothes(inputImage, saveCacheEnable);
    }

    @Override
    public Bitmap fetchComic(Bitmap inputImage) {
        return venusService.fetchComic(inputImage);
    }

    @Override
    public Bitmap fetchHair(Bitmap inputImage) {
        return venusService.fetchHair(inputImage);
    }

    @Override
    public Bitmap fetchHead(Bitmap inputImage) {
        // The one-argument head request goes to fetchHeadV2, not to a method of the same name.
        return venusService.fetchHeadV2(inputImage);
    }

    @Override
    public Bitmap fetchSegmentMask(Bitmap inputImage, boolean saveCacheEnable) {
        return venusService.fetchSegmentMask(inputImage, saveCacheEnable);
    }

    @Override
    public Bitmap fetchSky(Bitmap inputImage) {
        return venusService.fetchSky(inputImage);
    }

    @Override
    public Object getLandmarks(Bitmap inputImage) {
        return venusService.getLandmarks(inputImage);
    }

    @Override
    public Object getLandmarksV2(Bitmap inputImage) {
        return  venusService.getLandmarksV2(inputImage);
    }

    @Override
    public boolean hasFace(Bitmap bitmap) {
        return venusService.hasFace(bitmap);
    }

    @Override
    public Bitmap removeBackground(Bitmap inputImage) {
        return venusService.removeBackground(inputImage);
    }

    /**
     * The overloads of fetchClothes, fetchHair and fetchSky, with and without saveCacheEnable,
     * each map to the matching VenusService overload.
     */
    @Override
    public Bitmap fetchClothes(Bitmap origin) {
        return venusService.fetchClothes(origin);
    }

    @Override
    public Bitmap fetchHair(Bitmap inputImage, boolean saveCacheEnable) {
        return venusService.fetchHair(inputImage, saveCacheEnable);
    }

    @Override
    public Bitmap fetchSky(Bitmap inputImage, boolean saveCacheEnable) {
        return venusService.fetchSky(inputImage, saveCacheEnable);
    }
}
