/*
 * Exposes on-device image features as a VenusService: segmentation masks and cut-outs (pets,
 * clothes, hair, head, sky, general foreground), comic and cartoon rendering, and face landmark
 * detection. Every feature first resolves its model files by name through getModelFiles, then
 * reads the bitmap's width, height and pixel bytes and passes them to VenusUtils or
 * VenusFaceDetectUtils. Segmentation methods either return the raw mask or turn it grayscale and
 * cut the source bitmap with it. Failures go through thrown exceptions into a catch that logs,
 * records to Crashlytics and returns null, false or an error result, so callers never see an
 * exception.
 */
package app.venus;

import app.editor.util.BitmapUtils;

import android.graphics.Bitmap;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dralavo.venus.VenusResourceService;
import com.dralavo.venus.VenusService;
import com.venus.Venus;
import com.venus.Venus2;

import image.cache.ConfigManager;
import app.log.Logger;
import tv.athena.annotation.ServiceRegister;
import tv.athena.core.axis.Axis;

/**
 * Registered with the Axis service framework as the VenusService implementation, so callers obtain
 * it through the service lookup rather than constructing it. The class holds no instance state;
 * every call looks up its model files again.
 */
@ServiceRegister(serviceInterface = VenusService.class)
public class VenusServiceImpl implements VenusService {
    private static final String TAG = "VenusService";

    /**
     * Fetches the resource service from Axis on every call and asks it for the files already
     * loaded for the given model name. Returns null when no VenusResourceService is registered;
     * the resource service's own result (possibly null or empty) is passed through unchanged.
     * Callers treat null and an empty array alike as an unavailable model.
     */
    public final String[] getModelFiles(String modelName) {
        VenusResourceService resourceService = Axis.Companion.getService(VenusResourceService.class);
        return resourceService == null ? null : resourceService.getVenusModelHadLoad(modelName);
    }

    /**
     * With cut false the caller gets the raw mask and owns it; with cut true the mask is
     * grayscaled, used to cut the source, then recycled, and only the cut-out is returned. Returns
     * null on any failure.
     */
    @Override
    public Bitmap fetchCatDogMask(Bitmap bitmap, boolean cut) {
        Logger.info(TAG, "fetchDogCatMask invoke.");
        Bitmap newBitmap;
        Bitmap maskBitmap;
        try {
            String[] modelFileList = getModelFiles("catDog");
            // Throwing here sends control to the shared catch block below, so a missing model is
            // reported to Crashlytics like any other failure and the method returns null.
            if (modelFileList == null || modelFileList.length <= 0) {
                throw new Exception("fetchDogCatMask() init model failed");
            }
            // Width and height come from the same bitmap as the byte buffer, so the segmenter
            // receives dimensions that describe that buffer.
            int frameWidth = bitmap.getWidth();
            int frameHeight = bitmap.getHeight();
            byte[] rgba = BitmapUtils.getBitmapBytes(bitmap);
            maskBitmap = VenusUtils.getAnimalSegmentBitmap(modelFileList, frameWidth, frameHeight, rgba);
            if (maskBitmap == null) {
                throw new Exception("fetchDogCatMask() create maskBitmap failed!");
            }
            if (!cut) { //是否需要裁剪
                return maskBitmap;
            }
            // The mask is converted in place to grayscale before cutOut reads it.
            VenusUtils.toGrayscale(maskBitmap);
            newBitmap = VenusUtils.cutOut(bitmap, maskBitmap);
            // The mask is only an intermediate once the cut-out exists, so it is recycled here; it
            // is not recycled on the early return above because the caller receives it.
            maskBitmap.recycle();
            Logger.info(TAG, "fetchDogCatMask success.");
        } catch (Exception e) {
            // Catching Exception covers both the deliberate throws above and failures inside the
            // utilities, but not Errors such as OutOfMemoryError, which still propagate.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
        return newBitmap;
    }

    /**
     * Uses the "venus" model set and the standard landmark routine; the result of
     * VenusFaceDetectUtils is returned as is, and false also means a model or processing failure.
     */
    @Override
    public boolean detectFaceAndSaveLandmark(String files, String path) {
        Logger.info(TAG, "detectFaceData invoke.");
        try {
            String[] modelFileList = getModelFiles("venus");
            if (modelFileList == null || modelFileList.length <= 0) {
                throw new Exception("detectFaceData() init model failed");
            }
            return VenusFaceDetectUtils.detectAndSaveLandmarks(modelFileList, files, path);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Same flow as detectFaceAndSaveLandmark but with the "venusV2" model set and the 278-point
     * landmark routine; the two model sets are not interchangeable between the routines.
     */
    @Override
    public boolean detectFaceAndSaveLandmarkV2(String files, String path) {
        Logger.info(TAG, "detectFaceData invoke.");
        try {
            String[] modelFileList = getModelFiles("venusV2");
            if (modelFileList == null || modelFileList.length <= 0) {
                throw new Exception("detectFaceData() init model failed");
            }
            return VenusFaceDetectUtils.detectAndSave278Landmarks(modelFileList, files, path);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Only the first entry of faceDataDirs is used; any further entries are ignored. When none are
     * given, setLandmarkDir is not called at all.
     */
    @Override
    public boolean detectFaceData(String path, String... faceDataDirs) {
        Logger.info(TAG, "detectFaceData invoke.");
        try {
            String[] modelFileList = getModelFiles("venus");
            if (modelFileList == null || modelFileList.length <= 0) {
                throw new Exception("detectFaceData() init model failed");
            }
            if (faceDataDirs != null && faceDataDirs.length > 0) {
                // The directory is set on VenusFaceDetectUtils before processImageLandmarks runs,
                // so this call must stay ahead of it.
                VenusFaceDetectUtils.setLandmarkDir(faceDataDirs[0]);
            }
            return VenusFaceDetectUtils.processImageLandmarks(modelFileList, path, true);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Needs two model sets, "venus" for face detection and "cartoon" for rendering; either missing
     * gives code -1 with a message naming which one. A picture without faces gives code -4 and no
     * exception. Example: if the cartoon lookup returns an empty array, msg becomes "failed to
     * init CARTOON model." and the result is SegmentResult(-1, that message, null); if
     * getBitmapBytes throws instead, msg is still null and the result is SegmentResult(0, null,
     * null).
     */
    @Override
    public SegmentResult fetchCartoon(Bitmap birthdayBitmap) {
        Logger.info(TAG, "fetchCartoon invoke.");
        String[] modelFileList = null;
        // Defaults to -1 so that the model-failure branches keep it; the catch block only
        // overwrites it when no message was set.
        int code = -1;
        String msg = null;
        try {
            modelFileList = getModelFiles("venus");
            if (modelFileList == null || modelFileList.length <= 0) {
                msg = "failed to init FACE model.";
                throw new Exception("detectFaceData() init model failed");
            }
            String[] modelCartoonFileList = getModelFiles("cartoon");
            if (modelCartoonFileList == null || modelCartoonFileList.length <= 0) {
                msg = "failed to init CARTOON model.";
                throw new Exception("fetchCartoon() init model failed");
            }
            int frameWidth = birthdayBitmap.getWidth();
            int frameHeight = birthdayBitmap.getHeight();
            // Face detection is fed the bytes from getBitmapBytesAlt, while cartoon rendering
            // below gets the bytes from getBitmapBytes, so the same bitmap is read twice in two
            // ways and the order of these calls matters.
            byte[] rgba = BitmapUtils.getBitmapBytesAlt(birthdayBitmap);
            Venus.VN_FaceFrameDataArr faceArr = new Venus.VN_FaceFrameDataArr();
            //注册人脸信息
            VenusUtils.detectFaces(modelFileList, faceArr, frameWidth, frameHeight, rgba);
            if (faceArr.facesNum <= 0) { //没人脸
                Logger.error(TAG, "getCartoonBitmap: no face detect");
                return new SegmentResult(-4, "failed to detect face.");
            }
            // Reuses the rgba variable; the Alt buffer is no longer referenced once detection is
            // done.
            rgba = BitmapUtils.getBitmapBytes(birthdayBitmap);
            //卡通化
            return VenusUtils.getCartoonBitmap(faceArr, modelCartoonFileList, frameWidth, frameHeight, rgba);
        } catch (Exception e) {
            // model init failures keep code -1 with a message; any other failure reports code 0
            if (msg == null) {
                code = 0;
            }
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return new SegmentResult(code, msg, null);
        }
    }

    /**
     * Convenience overload that always cuts, returning the cut-out rather than the mask.
     */
    @Override
    public Bitmap fetchClothes(Bitmap bitmap) {
        return fetchClothes(bitmap, true);
    }

    /**
     * Same mask-then-optional-cut flow as fetchCatDogMask, using the "clothes" model and the
     * clothes segmenter.
     */
    @Override
    public Bitmap fetchClothes(Bitmap bitmap, boolean cut) {
        Logger.info(TAG, "fetchClothes invoke.");
        Bitmap newBitmap;
        Bitmap maskBitmap;
        try {
            String[] modelFileList = getModelFiles("clothes");
            if (modelFileList == null || modelFileList.length <= 0) {
                throw new Exception("fetchClothes() init model failed");
            }
            int frameWidth = bitmap.getWidth();
            int frameHeight = bitmap.getHeight();
            byte[] data = BitmapUtils.getBitmapBytes(bitmap);
            maskBitmap = VenusUtils.getClothesSegmentBitmap(modelFileList, frameWidth, frameHeight, data);
            if (maskBitmap == null) {
                throw new Exception("fetchClothes() create maskBitmap failed!");
            }
            if (!cut) {
                return maskBitmap;
            }
            VenusUtils.toGrayscale(maskBitmap);
            newBitmap = VenusUtils.cutOut(bitmap, maskBitmap);
            maskBitmap.recycle();
            Logger.info(TAG, "fetchClothes success.");
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
        return newBitmap;
    }

    /**
     * Returns the bitmap produced by getComicBitmap directly; there is no grayscale, cut or
     * recycle step, so the caller owns the result. Null on any failure.
     */
    @Override
    public Bitmap fetchComic(Bitmap bitmap) {
        Logger.info(TAG, "fetchComic invoke.");
        Bitmap maskBitmap;
        try {
            String[] modelFileList = getModelFiles("comic");
            if (modelFileList == null || modelFileList.length <= 0) {
                throw new Exception("fetchComic() init model failed");
            }
            int frameWidth = bitmap.getWidth();
            int frameHeight = bitmap.getHeight();
            byte[] rgbaData = BitmapUtils.getBitmapBytes(bitmap);
            maskBitmap = VenusUtils.getComicBitmap(modelFileList, frameWidth, frameHeight, rgbaData);
            if (maskBitmap == null) {
                throw new Exception("fetchComic() create maskBitmap failed!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
        return maskBitmap;
    }

    /**
     * Convenience overload that always cuts the hair out of the source bitmap.
     */
    @Override
    public Bitmap fetchHair(Bitmap bitmap) {
        return fetchHair(bitmap, true);
    }

    /**
     * Same mask-then-optional-cut flow as the other segmenters, with the "hair" model.
     */
    @Override
    public Bitmap fetchHair(Bitmap bitmap, boolean cut) {
        Logger.info(TAG, "fetchHair invoke.");
        Bitmap newBitmap;
        Bitmap maskBitmap;
        try {
            String[] modelFileList = getModelFiles("hair");
            if (modelFileList == null || modelFileList.length <= 0) {
                throw new Exception("fetchHair() init model failed");
            }
            int frameWidth = bitmap.getWidth();
            int frameHeight = bitmap.getHeight();
            byte[] data = BitmapUtils.getBitmapBytes(bitmap);
            maskBitmap = VenusUtils.getHairSegmentBitmap(modelFileList, frameWidth, frameHeight, data);
            if (maskBitmap == null) {
                throw new Exception("fetchHair() create maskBitmap failed!");
            }
            if (!cut) {
                return maskBitmap;
            }
            VenusUtils.toGrayscale(maskBitmap);
            newBitmap = VenusUtils.cutOut(bitmap, maskBitmap);
            maskBitmap.recycle();
            Logger.info(TAG, "fetchHair success.");
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
        return newBitmap;
    }

    /**
     * Has no cut flag: the head mask is always grayscaled, applied to the source and recycled, so
     * only the cut-out is ever returned.
     */
    @Override
    public Bitmap fetchHead(Bitmap bitmap) {
        Logger.info(TAG, "fetchHead invoke.");
        Bitmap newBitmap;
        Bitmap maskBitmap;
        try {
            String[] modelFileList = getModelFiles("head");
            if (modelFileList == null || modelFileList.length <= 0) {
                throw new Exception("fetchHead() init model failed");
            }
            int frameWidth = bitmap.getWidth();
            int frameHeight = bitmap.getHeight();
            byte[] data = BitmapUtils.getBitmapBytes(bitmap);
            maskBitmap = VenusUtils.getHeadSegmentBitmap(modelFileList, frameWidth, frameHeight, data);
            if (maskBitmap == null) {
                throw new Exception("fetchHead() create maskBitmap failed!");
            }
            VenusUtils.toGrayscale(maskBitmap);
            newBitmap = VenusUtils.cutOut(bitmap, maskBitmap);
            maskBitmap.recycle();
            Logger.info(TAG, "fetchHead success.");
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
        return newBitmap;
    }

    /**
     * Returns the head mask itself instead of a cut-out, after VenusUtils.threshold adjusts it in
     * place with a fixed first value of 50 and the caller's alphaRange. The caller owns the
     * returned mask.
     */
    @Override
    public Bitmap fetchHeadForAlphaMask(Bitmap bitmap, int alphaRange) {
        Logger.info(TAG, "fetchHeadForAlphaMask invoke.");
        Bitmap maskBitmap;
        try {
            String[] modelFileList = getModelFiles("head");
            if (modelFileList == null || modelFileList.length <= 0) {
                throw new Exception("fetchHeadAlphaMask() init model failed");
            }
            int frameWidth = bitmap.getWidth();
            int frameHeight = bitmap.getHeight();
            byte[] rgbaData = BitmapUtils.getBitmapBytes(bitmap);
            maskBitmap = VenusUtils.getHeadSegmentBitmap(modelFileList, frameWidth, frameHeight, rgbaData);
            if (maskBitmap == null) {
                throw new Exception("fetchHeadAlphaMask() create maskBitmap failed!");
            }
            VenusUtils.threshold(maskBitmap, 50, alphaRange);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
        return maskBitmap;
    }

    /**
     * Combines the "venusV2" face model with the "headV2" model through getHeadMaskBitmap, then
     * cuts the head out as fetchHead does.
     */
    @Override
    public Bitmap fetchHeadV2(Bitmap bitmap) {
        Logger.info(TAG, "fetchHeadV2 invoke.");
        Bitmap newBitmap;
        Bitmap maskBitmap;
        try {
            // Both lookups run before either is checked, so the resource service is queried for
            // headV2 even when the face model is missing; the face model is reported first.
            String[] modelFileList = getModelFiles("venusV2");
            String[] modelHeadFileList = getModelFiles("headV2");
            if (modelFileList == null || modelFileList.length <= 0) {
                throw new Exception("fetchHeadV2() init modelFaceFileList failed");
            }
            if (modelHeadFileList == null || modelHeadFileList.length <= 0) {
                throw new Exception("fetchHeadV2() init modelHeadFileList failed");
            }
            int frameWidth = bitmap.getWidth();
            int frameHeight = bitmap.getHeight();
            // Like fetchCartoon's detection step, this path reads the pixels with
            // getBitmapBytesAlt rather than getBitmapBytes.
            byte[] data = BitmapUtils.getBitmapBytesAlt(bitmap);
            maskBitmap = VenusUtils.getHeadMaskBitmap(modelFileList, modelHeadFileList, frameWidth, frameHeight, data);
            if (maskBitmap == null) {
                throw new Exception("fetchHeadV2() create maskBitmap failed!");
            }
            VenusUtils.toGrayscale(maskBitmap);
            newBitmap = VenusUtils.cutOut(bitmap, maskBitmap);
            maskBitmap.recycle();
            Logger.info(TAG, "fetchHeadV2 success.");
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
        return newBitmap;
    }

    /**
     * Runs the "segment" model through getSegmentV2Bitmap and returns the thresholded mask, not a
     * cut-out; it shares that model and segmenter with fetchSegmentMask and removeBackground.
     */
    @Override
    public Bitmap fetchSegmentForAlphaMask(Bitmap bitmap, int alphaRange) {
        Logger.info(TAG, "fetchSegmentForAlphaMask invoke.");
        Bitmap maskBitmap;
        try {
            String[] modelFileList = getModelFiles("segment");
            if (modelFileList == null || modelFileList.length <= 0) {
                throw new Exception("removeBackgroundWithMask() init model failed");
            }
            int frameWidth = bitmap.getWidth();
            int frameHeight = bitmap.getHeight();
            byte[] rgbaData = BitmapUtils.getBitmapBytes(bitmap);
            maskBitmap = VenusUtils.getSegmentV2Bitmap(modelFileList, frameWidth, frameHeight, rgbaData);
            if (maskBitmap == null) {
                throw new Exception("removeBackgroundWithMask() create maskBitmap failed!");
            }
            // Threshold is applied in place with the same fixed 50 used in fetchHeadForAlphaMask
            // and the caller-supplied alphaRange.
            VenusUtils.threshold(maskBitmap, 50, alphaRange);

            Logger.info(TAG, "fetchSegmentForAlphaMask success.");
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
        return maskBitmap;
    }

    /**
     * With cut false this returns the untouched segment mask, without the threshold step that
     * fetchSegmentForAlphaMask applies.
     */
    @Override
    public Bitmap fetchSegmentMask(Bitmap bitmap, boolean cut) {
        Logger.info(TAG, "fetchSegmentMask invoke.");
        Bitmap maskBitmap;
        Bitmap newBitmap;
        try {
            String[] modelFileList = getModelFiles("segment");
            if (modelFileList == null || modelFileList.length <= 0) {
                throw new Exception("removeBackgroundWithMask() init model failed");
            }
            int frameWidth = bitmap.getWidth();
            int frameHeight = bitmap.getHeight();
            byte[] data = BitmapUtils.getBitmapBytes(bitmap);
            maskBitmap = VenusUtils.getSegmentV2Bitmap(modelFileList, frameWidth, frameHeight, data);
            if (maskBitmap == null) {
                throw new Exception("removeBackgroundWithMask() create maskBitmap failed!");
            }
            if (!cut) {
                return maskBitmap;
            }
            VenusUtils.toGrayscale(maskBitmap);
            newBitmap = VenusUtils.cutOut(bitmap, maskBitmap);
            maskBitmap.recycle();
            Logger.info(TAG, "fetchSegmentMask success.");
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
        return newBitmap;
    }

    /**
     * Convenience overload that always cuts the sky out of the source bitmap.
     */
    @Override
    public Bitmap fetchSky(Bitmap bitmap) {
        return fetchSky(bitmap, true);
    }

    /**
     * Same mask-then-optional-cut flow as the other segmenters, with the "sky" model.
     */
    @Override
    public Bitmap fetchSky(Bitmap bitmap, boolean cut) {
        Logger.info(TAG, "fetchSky invoke.");
        Bitmap newBitmap;
        Bitmap maskBitmap;
        try {
            String[] modelFileList = getModelFiles("sky");
            if (modelFileList == null || modelFileList.length <= 0) {
                throw new Exception("fetchSky() init model failed");
            }
            int frameWidth = bitmap.getWidth();
            int frameHeight = bitmap.getHeight();
            byte[] rgba = BitmapUtils.getBitmapBytes(bitmap);
            maskBitmap = VenusUtils.getSkySegmentBitmap(modelFileList, frameWidth, frameHeight, rgba);
            if (maskBitmap == null) {
                throw new Exception("fetchSky() create maskBitmap failed!");
            }
            // The unbraced if covers only the return; the grayscale and cut steps below run
            // whenever cut is true.
            if (!cut)
                return maskBitmap;
            VenusUtils.toGrayscale(maskBitmap);
            newBitmap = VenusUtils.cutOut(bitmap, maskBitmap);
            maskBitmap.recycle();
            Logger.info(TAG, "fetchSky success.");
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
        return newBitmap;
    }

    /**
     * Returns the face array from the "venus" model, or null on a missing model or any exception.
     */
    @Override
    public Venus.VN_FaceFrameDataArr getLandmarks(Bitmap bitmap) {
        Logger.info(TAG, "getLandmarks invoke.");
        try {
            String[] modelFileList = getModelFiles("venus");
            if (modelFileList == null || modelFileList.length <= 0) {
                throw new Exception("detectFaceData() init model failed");
            }
            return VenusFaceDetectUtils.detectFaces(modelFileList, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    /**
     * V2 counterpart returning the 278-point face array from the "venusV2" model; null on failure.
     */
    @Override
    public Venus2.VN2_FaceFrameDataArr getLandmarksV2(Bitmap bitmap) {
        Logger.info(TAG, "getLandmarks invoke.");
        try {
            String[] modelFileList = getModelFiles("venusV2");
            if (modelFileList == null || modelFileList.length <= 0) {
                throw new Exception("detectFaceData() init model failed");
            }
            return VenusFaceDetectUtils.detectFaces278(modelFileList, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    /**
     * Relies on getLandmarksV2, so a failed detection (null) counts the same as zero faces and
     * returns false.
     */
    @Override
    public boolean hasFace(Bitmap newBitmap) {
        Venus2.VN2_FaceFrameDataArr faceArr = getLandmarksV2(newBitmap);
        if (faceArr != null && faceArr.facesNum > 0) {
            return true;
        }
        return false;
    }

    /**
     * Marked deprecated; kept alongside the V2 variant, which differs only in the model name it
     * looks up.
     */
    @Deprecated
    @Override
    public boolean initVenusFaceDetectForVideo() {
        // Mirroring is switched off on the shared ConfigManager before the model tags are stored
        // there.
        ConfigManager.getInstance().setMirror(false);

        String[] modelFileList = getModelFiles("venus");
        if (modelFileList == null || modelFileList.length <= 0) {
            // A missing model is only logged; execution continues to setTags and the method still
            // returns true, so the result carries no success signal.
            Logger.error(TAG, "initVenusFaceDetectForVideo() failed");
        }
        ConfigManager.getInstance().setTags(modelFileList);
        return true;
    }

    /**
     * Same configuration steps as the deprecated version but stores the "venusV2" model files as
     * the ConfigManager tags.
     */
    @Override
    public boolean initVenusFaceDetectForVideoV2() {
        ConfigManager.getInstance().setMirror(false);

        String[] modelFileList = getModelFiles("venusV2");
        if (modelFileList == null || modelFileList.length <= 0) {
            Logger.error(TAG, "initVenusFaceDetectForVideoV2() failed");
        }
        ConfigManager.getInstance().setTags(modelFileList);
        return true;
    }

    /**
     * Cuts the foreground out with the "segment" model, following the same steps as
     * fetchSegmentMask with cut set to true.
     */
    @Override
    public Bitmap removeBackground(Bitmap srcBitmap) {
        Logger.info(TAG, "removeBackground invoke.");
        Bitmap maskBitmap;
        // Starts as null because the catch block below does not return; on any failure execution
        // falls through to the final return and yields this null.
        Bitmap newBitmap = null;
        try {
            String[] modelFileList = getModelFiles("segment");
            if (modelFileList == null || modelFileList.length <= 0) {
                throw new Exception("removeBackground() init model failed");
            }

            int frameWidth = srcBitmap.getWidth();
            int frameHeight = srcBitmap.getHeight();
            byte[] rgbaData = BitmapUtils.getBitmapBytes(srcBitmap);
            maskBitmap = VenusUtils.getSegmentV2Bitmap(modelFileList, frameWidth, frameHeight, rgbaData);
            if (maskBitmap == null) {
                throw new Exception("removeBackground() create maskBitmap failed!");
            }
            VenusUtils.toGrayscale(maskBitmap);
            newBitmap = VenusUtils.cutOut(srcBitmap, maskBitmap);
            maskBitmap.recycle();
            Logger.info(TAG, "removeBackground success.");
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return newBitmap;
    }

}
