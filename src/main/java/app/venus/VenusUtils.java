/*
 * Wraps native Venus image algorithms and turns their byte outputs into Android bitmaps. The
 * algorithms cover cartoon and comic rendering, segmentation of animals, clothes, hair, heads, sky
 * and whole photos, and face detection; a few Java pixel helpers sit alongside them. Most
 * algorithm methods follow one lifecycle: create a native instance from the model paths, throw
 * before the try block when the id is rejected, run the apply call, then destroy the instance in
 * finally. Segmentation output is one byte per pixel and goes through maskToBitmap, while cutOut,
 * toGrayscale and threshold work on bitmaps in Java. getHeadMaskBitmap and detectFacesV2 instead
 * use the shared FaceEngine.instance, and getHeadMaskBitmap releases the face instance before it
 * initialises segmentation.
 */
package app.venus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.dralavo.venus.VenusService;
import com.venus.Venus;
import com.venus.Venus2;

import app.log.Logger2;
import org.jetbrains.annotations.NotNull;
import app.log.Logger;

/**
 * Holds only static methods and no fields, so any per-instance state lives behind the native ids
 * and FaceEngine.
 */
public class VenusUtils {

    /**
     * 黑白化：以亮度的反相作为透明度，颜色置黑
     */
    public static void toGrayscale(Bitmap bitmap) {
        // Works in place: all pixels are read into one int array with a row stride equal to the
        // width, rewritten, and written back in a single setPixels call.
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        int size = imageWidth * imageHeight;
        int pixels[] = new int[size];

        bitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        for (int i = 0; i < size; i++) {
            int color = pixels[i];
            int red = (color >> 16) & 0xFF;
            int green = (color >> 8) & 0xFF;
            int blue = color & 0xFF;
            // An unweighted mean in 0..255; for example pure red (255, 0, 0) gives 85.
            int grey = (red + green + blue) / 3;
            // 只保留Alpha通道，并与 (255 - grey) 按位与
            color &= (255 - grey) << 24 & 0xFF000000;
            pixels[i] = color;
        }
        bitmap.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
    }

    /**
     * 简单阈值化
     *
     * @param thresh 灰度阈值
     * @param maxval 超过阈值时写入的颜色
     */
    public static void threshold(Bitmap bitmap, int thresh, int maxval) {
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        int size = imageWidth * imageHeight;
        int[] pixels = new int[size];

        bitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        for (int i = 0; i < size; i++) {
            int color = pixels[i];
            int red = (color >> 16) & 0xFF;
            int green = (color >> 8) & 0xFF;
            int blue = color & 0xFF;
            int grey = (red + green + blue) / 3;
            // The test is strict, so a grey equal to thresh becomes transparent; with thresh 128 a
            // pixel of grey 128 is cleared and grey 129 gets maxval.
            if (grey > thresh) {
                // maxval is written verbatim as a whole ARGB pixel, so its top byte is the alpha;
                // 0x00FFFFFF would still be transparent.
                pixels[i] =  maxval;
            }else {
                pixels[i] =  0x00000000;
            }
        }
        bitmap.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
    }


    /**
     * 打印venusId日志，检查有无内存泄漏
     */
    public static void logVenusId(int venusId) {
        Logger.logFormat("VenusUtils",
                "venusId=%d, 如果没有持续增长，则表示没有内存泄露问题", venusId);
    }

    /**
     * 获取人脸卡通化图片
     *
     * @param ffda 人脸
     * @param models C++资源文件夹
     * @param dstWidth 目标图片宽度
     * @param dstHeight 目标图片高度
     * @param imageData 图片数据
     * @return 处理结果，成功时含卡通化图片
     * @throws Exception 创建算法实例失败时抛出
     */
    public static VenusService.SegmentResult getCartoonBitmap(
            Venus.VN_FaceFrameDataArr ffda,
            String[] models,
            int dstWidth,
            int dstHeight,
            byte[] imageData) throws Exception {
        // 1. 创建算法实例
        int venusId = Venus.createCartoonCpu(models);
        // Ids of 0 or below count as failure, and the throw sits outside the try, so
        // destroyCartoon is never called for an instance that was not created.
        if (venusId <= 0) {
            Logger2.error("VenusUtils", "createCartoonCpu failed!");
            throw new Exception("create venusId failed!");
        }
        // Logged only after the id passed the check, so failed creations never appear in this log.
        logVenusId(venusId);
        // 如果创建成功，请保证释放实例

        try {
            // 2. 执行卡通化算法
            Venus.VN_ImageData outputData = new Venus.VN_ImageData();
            // A return code of 0 means success; outputData is then read for its data, width and
            // height.
            int res = Venus.applyCartoonCpu2(venusId,
                    5,
                    0,
                    dstWidth,
                    dstHeight,
                    imageData,
                    ffda,
                    outputData, false, 0);

            if (res != 0) {
                Logger.error("VenusUtils", "getCartoonBitmap: failed to apply comic");
                // Failures from here on return a SegmentResult with a negative code instead of
                // throwing: -3 when apply fails, -5 when no output bytes came back, -6 for any
                // exception below; code 0 carries the bitmap.
                return new VenusService.SegmentResult(-3, "failed to generate cartoon picture.");
            }

            byte[] maskData = outputData.data;
            if (maskData == null) {
                Logger2.error("VenusUtils", "applyComicCpu2 failed. maskData is null");
                return new VenusService.SegmentResult(-5, "failed to get result");
            }

            // The output is converted as 32-bit ARGB at outputData's own width and height, then
            // scaled to dstWidth x dstHeight without filtering.
            final Bitmap originResult = ImageBitmapConverter.argb32ToBitmap(maskData,
                    outputData.width,
                    outputData.height);

            final Bitmap result = Bitmap.createScaledBitmap(originResult, dstWidth,
                    dstHeight, false);

            // createScaledBitmap can hand back the same instance when the size already matches, so
            // only a distinct original is recycled and the returned bitmap stays usable.
            if (originResult != result && !originResult.isRecycled()) {
                originResult.recycle();
            }

            return new VenusService.SegmentResult(0, "success", result);

        } catch (Exception e) {
            // Any exception from apply, conversion or scaling ends here as code -6, and the
            // finally block still destroys the instance.
            e.printStackTrace();
            Logger.logException("VenusUtils", "getCartoonBitmap",  e);
            return new VenusService.SegmentResult(-6, "unknown exception");
        } finally {
            // 3. 销毁算法实例
            Venus.destroyCartoon(venusId);
        }
    }

    /**
     * 得到动物抠像结果
     *
     * @param models C++资源地址
     * @param dstWidth 目标图片宽度
     * @param dstHeight 目标图片高度
     * @param imageData 图片数据
     * @return Bitmap, 抠图的结果
     * @throws Exception 创建算法实例失败时抛出
     */
    public static Bitmap getAnimalSegmentBitmap(String[] models,
                                         int dstWidth,
                                         int dstHeight,
                                         byte[] imageData) throws Exception {
        // 创建实例
        int venusId = Venus.createAnimalSegmentCpu(models);
        // Only -1 is treated as a creation failure here, unlike the <= 0 checks elsewhere; any
        // other id goes on to apply and destroy.
        if (venusId == -1) {
            Logger2.error("VenusUtils", "createAnimalSegmentCpu failed!");
            throw new Exception("create venusId failed!");
        }
        logVenusId(venusId);

        // Exceptions are not caught here, unlike getCartoonBitmap; they propagate after finally
        // destroys the instance, and both failure returns below give null.
        try {
            Venus.VN_ImageData outImage = new Venus.VN_ImageData();
            int res = Venus.applyAnimalSegmentCpu(venusId,
                    5,
                    0,
                    dstWidth,
                    dstHeight,
                    imageData,
                    outImage,
                    false, 0);
            if (res != 0) {
                Logger2.error("VenusUtils", "applyAnimalSegmentCpu failed.");
                return null;
            }

            byte[] maskData = outImage.data;
            if (maskData == null) {
                Logger2.error("VenusUtils", "applyAnimalSegmentCpu failed. maskData is null");
                return null;
            }
            // maskData is read as one byte per pixel, row-major at outImage's width and height;
            // the result is not scaled to dstWidth and dstHeight.
            final Bitmap result = maskToBitmap(maskData,
                    outImage.width, outImage.height);
            return result;

        } finally {
            Venus.destroyAnimalSegmentCpu(venusId);
        }
    }

    /**
     * 得到服装抠像结果
     *
     * @param models C++资源地址
     * @param dstWidth 目标图片宽度
     * @param dstHeight 目标图片高度
     * @param imageData 图片数据
     * @return Bitmap, 抠图的结果
     * @throws Exception 创建算法实例失败时抛出
     */
    public static Bitmap getClothesSegmentBitmap(String[] models,
                                                int dstWidth,
                                                int dstHeight,
                                                byte[] imageData) throws Exception {
        // 创建实例
        int venusId = Venus.createClothesSegmentCpu(models);
        // Same create, apply and destroy pattern as animal segmentation, but every id of 0 or
        // below is rejected.
        if (venusId <= 0) {
            Logger2.error("VenusUtils", "createClothesSegmentCpu failed!");
            throw new Exception("create venusId failed!");
        }
        logVenusId(venusId);

        try {
            Venus.VN_ImageData outImage = new Venus.VN_ImageData();
            // This apply variant ends with a single int and takes no boolean flag, unlike the
            // animal and cartoon calls.
            int res = Venus.applyClothesSegmentCpu(venusId,
                    5,
                    0,
                    dstWidth,
                    dstHeight,
                    imageData,
                    outImage, 0);
            if (res != 0) {
                Logger2.error("VenusUtils", "applyClothesSegmentCpu failed.");
                return null;
            }

            byte[] maskData = outImage.data;
            if (maskData == null) {
                Logger2.error("VenusUtils", "applyClothesSegmentCpu failed. maskData is null");
                return null;
            }
            // Returned at the size the native side reports, like the other segmentation results.
            final Bitmap result = maskToBitmap(maskData,
                    outImage.width, outImage.height);
            return result;

        } finally {
            Venus.destroyClothesSegmentCpu(venusId);
        }
    }


    /**
     * 得到动漫画结果
     *
     * @param models C++资源地址
     * @param dstWidth 目标图片宽度
     * @param dstHeight 目标图片高度
     * @param imageData 图片数据
     * @return Bitmap, 动漫化的结果
     * @throws Exception 创建算法实例失败时抛出
     */
    public static Bitmap getComicBitmap(String[] models,
                                        int dstWidth,
                                        int dstHeight,
                                        byte[] imageData) throws Exception {
        // 创建实例
        int venusId = Venus.createComicCpu(models);
        // Ids of 0 or below throw before the try, so destroyComic only runs for a created
        // instance.
        if (venusId <= 0) {
            Logger2.error("VenusUtils", "createComicCpu failed!");
            throw new Exception("create venusId failed!");
        }
        logVenusId(venusId);

        try {
            Venus.VN_ImageData outImage = new Venus.VN_ImageData();
            int res = Venus.applyComicCpu2(venusId,
                    5,
                    0,
                    dstWidth,
                    dstHeight,
                    imageData,
                    outImage,
                    false,
                    0);
            if (res != 0) {
                Logger.error("VenusUtils", "applyComicCpu2 failed.");
                return null;
            }

            byte[] maskData = outImage.data;
            if (maskData == null) {
                Logger2.error("VenusUtils", "applyComicCpu2 failed. maskData is null");
                return null;
            }
            // Comic output is converted as 24-bit RGB, unlike the 32-bit conversion in
            // getCartoonBitmap, and is then scaled to the requested size.
            final Bitmap originResult = ImageBitmapConverter.rgb24ToBitmap(maskData,
                    outImage.width, outImage.height);
            final Bitmap result = Bitmap.createScaledBitmap(originResult, dstWidth,
                    dstHeight, false);

            // Same identity check as in getCartoonBitmap, so the bitmap being returned is never
            // recycled.
            if (originResult != result && !originResult.isRecycled()) {
                originResult.recycle();
            }
            return result;
        } finally {
            Venus.destroyComic(venusId);
        }
    }

    /**
     * 检测VN_FaceFrameDataArr
     *
     * @param models C++资源地址
     * @param ffda Java模型，可以从这里变量得到人脸框信息
     * @param srcWidth 源图片宽度
     * @param srcHeight 源图片高度
     * @param imageData 图片数据
     */
    public static void detectFaces(String[] models,
                                   Venus.VN_FaceFrameDataArr ffda,
                                   int srcWidth,
                                   int srcHeight,
                                   byte[] imageData) {
        // facesNum is cleared first, so a reused ffda starts with no faces.
        ffda.facesNum = 0;

        // The id is not checked here; whatever comes back goes through apply, processFaceResult
        // and destroy.
        int venusId = Venus.createFaceCpu(
                models, 1);

        try {
            logVenusId(venusId);
            // Both return codes are ignored, and the only output is what these calls write into
            // ffda. processFaceResult runs after apply so it works on the freshly detected faces.
            Venus.applyFaceCpu2(venusId, 10,
                    0, srcWidth, srcHeight, imageData, ffda);
            Venus.processFaceResult(ffda, false, 1);
        } finally {
            // 最后一定要destroy
            Venus.destroyFaceCpu(venusId);
        }

    }

    /**
     * 检测VN2_FaceFrameDataArr
     *
     * @param models C++资源地址
     * @param ffda Java模型，可以从这里变量得到人脸框信息
     * @param srcWidth 源图片宽度
     * @param srcHeight 源图片高度
     * @param imageData 图片数据
     */
    public static void detectFacesV2(String[] models,
                                   Venus2.VN2_FaceFrameDataArr ffda,
                                   int srcWidth,
                                   int srcHeight,
                                   byte[] imageData) {
        // The instance comes from the shared FaceEngine instead of being created and destroyed
        // here; allowFaceAction is skipped for -1, but detection still runs with that id.
        int venusId = FaceEngine.instance.initFace(models);
        logVenusId(venusId);
        if (venusId != -1) {
            Venus2.allowFaceAction(venusId, true);
        }

        // The image is described by its width, height and raw bytes plus format codes passed
        // through unchanged; getHeadMaskBitmap builds the same description.
        Venus2.VN2_Image srcImage = new Venus2.VN2_Image();
        srcImage.width = srcWidth;
        srcImage.height = srcHeight;
        srcImage.data = imageData;
        srcImage.ori_fmt = 0;
        srcImage.pix_fmt = 11;
        srcImage.mode_fmt = 1;

        // The points setting and the facesNum reset both precede applyFaceCpu, which writes its
        // result into ffda; its return code is ignored.
        Venus2.setFacePoints(venusId, 278);
        ffda.facesNum = 0;
        Venus2.applyFaceCpu(venusId, srcImage, ffda);
    }

    /**
     * 得到头发抠像结果
     *
     * @param models C++资源地址
     * @param dstWidth 目标图片宽度
     * @param dstHeight 目标图片高度
     * @param imageData 图片数据
     * @return Bitmap, 抠图的结果
     * @throws Exception 创建算法实例失败时抛出
     */
    public static Bitmap getHairSegmentBitmap(String[] models,
                                        int dstWidth,
                                        int dstHeight,
                                        byte[] imageData) throws Exception {
        // 创建实例
        int venusId = Venus.createHairSegmentCpu(models);
        // Same lifecycle as the other segmentation methods: reject ids of 0 or below, apply,
        // convert, destroy in finally.
        if (venusId <= 0) {
            Logger2.error("VenusUtils", "createHairSegmentCpu failed!");
            throw new Exception("create venusId failed!");
        }
        logVenusId(venusId);

        try {
            Venus.VN_ImageData outImage = new Venus.VN_ImageData();
            int res = Venus.applyHairSegmentCpu(venusId,
                    5,
                    0,
                    dstWidth,
                    dstHeight,
                    imageData,
                    outImage, 0);
            if (res != 0) {
                Logger2.error("VenusUtils", "applyHairSegmentCpu failed.");
                return null;
            }

            byte[] maskData = outImage.data;
            if (maskData == null) {
                Logger2.error("VenusUtils", "applyHairSegmentCpu failed. maskData is null");
                return null;
            }
            // The returned bitmap has the native output size, with each mask byte as an opaque
            // grey pixel.
            final Bitmap result = maskToBitmap(maskData,
                    outImage.width, outImage.height);
            return result;
        } finally {
            Venus.destroyHairSegmentCpu(venusId);
        }
    }

    /**
     * 得到头部抠像结果
     *
     * @param models C++资源地址
     * @param dstWidth 目标图片宽度
     * @param dstHeight 目标图片高度
     * @param imageData 图片数据
     * @return Bitmap, 抠图的结果
     * @throws Exception 创建算法实例失败时抛出
     */
    public static Bitmap getHeadSegmentBitmap(String[] models,
                                              int dstWidth,
                                              int dstHeight,
                                              byte[] imageData) throws Exception {
        // 创建实例
        int venusId = Venus.createHeadSegmentCpu(models);
        // Ids of 0 or below throw before the try, so destroyHeadSegmentCpu only runs for a created
        // instance.
        if (venusId <= 0) {
            Logger2.error("VenusUtils", "createHeadSegmentCpu failed!");
            throw new Exception("create venusId failed!");
        }
        logVenusId(venusId);

        try {
            Venus.VN_ImageData outImage = new Venus.VN_ImageData();
            int res = Venus.applyHeadSegmentCpu(venusId,
                    5,
                    0,
                    dstWidth,
                    dstHeight,
                    imageData,
                    outImage, 0);
            if (res != 0) {
                Logger2.error("VenusUtils", "applyHeadSegmentCpu failed.");
                return null;
            }

            byte[] maskData = outImage.data;
            if (maskData == null) {
                Logger2.error("VenusUtils", "applyHeadSegmentCpu failed. maskData is null");
                return null;
            }
            final Bitmap result = maskToBitmap(maskData,
                    outImage.width, outImage.height);
            return result;
        } finally {
            Venus.destroyHeadSegmentCpu(venusId);
        }
    }

    /**
     * 得到头部抠像结果2
     *
     * @param modelsFace 人脸检测的C++资源地址
     * @param modelsSeg 头部分割的C++资源地址
     * @param dstWidth 目标图片宽度
     * @param dstHeight 目标图片高度
     * @param imageData 图片数据
     * @return Bitmap, 第一张人脸的头部蒙版；没有人脸时为null
     * @throws Exception 创建算法实例失败时抛出
     */
    public static Bitmap getHeadMaskBitmap(String[] modelsFace,
                                           String[] modelsSeg,
                                              int dstWidth,
                                              int dstHeight,
                                              byte[] imageData) throws Exception {
        // 创建实例
        FaceEngine faceEngine = FaceEngine.instance;
        // Face detection and head segmentation run one after the other on FaceEngine.instance. A
        // rejected face id throws before the try, so releaseSegment is not reached on that path.
        int venusId = faceEngine.initFace(modelsFace);
        if (venusId <= 0) {
            Logger2.error("VenusUtils", "createHeadSegmentCpu failed!");
            throw new Exception("create venusId failed!");
        }
        logVenusId(venusId);

        try {
            Venus2.VN2_FaceFrameDataArr outFfda = new Venus2.VN2_FaceFrameDataArr();
            Venus2.VN2_FaceFrameDataArr faceRectArr = new Venus2.VN2_FaceFrameDataArr();
            Venus2.VN2_FaceMaskDataArr maskArr = new Venus2.VN2_FaceMaskDataArr();

            Venus2.VN2_Image srcImage = new Venus2.VN2_Image();

            // The image is described with dstWidth and dstHeight, so imageData must already be at
            // the target size.
            srcImage.width = dstWidth;
            srcImage.height = dstHeight;
            srcImage.data = imageData;
            srcImage.ori_fmt = 0;
            srcImage.pix_fmt = 11;
            srcImage.mode_fmt = 1;

            outFfda.facesNum = 0;

            Venus2.setFacePoints(venusId, 278);

            // res is only logged below; execution continues, and the face count used later comes
            // from getFaceDetectionRect, not from outFfda.
            int res = Venus2.applyFaceCpu(venusId, srcImage, outFfda);

            faceRectArr.facesNum = 0;
            Venus2.getFaceDetectionRect(venusId, faceRectArr);

            if (res != 0) {
                Logger2.error("Venus Error", "applyFaceCpu");
            }

            // The face instance is released before initSegment is called.
            faceEngine.releaseFace();

            int segmentVenusId = faceEngine.initSegment(modelsSeg);

            // This throw is inside the try, so the finally block's releaseSegment still runs.
            if (segmentVenusId <= 0) {
                Logger2.error("VenusUtils", "createHeadSegmentCpu failed!");
                throw new Exception("create venusId failed!");
            }
            logVenusId(segmentVenusId);


            // One buffer is preallocated per detected face for the native call to fill: 256x256
            // bytes, a 4-float rect and matching width and height. With zero faces the array is
            // empty.
            maskArr.facesNum = faceRectArr.facesNum;

            maskArr.faceMaskArr = new Venus2.VN2_FrameInstanceMaskData[maskArr.facesNum];
            for (int j = 0; j < maskArr.facesNum; j++) {
                maskArr.faceMaskArr[j] = new Venus2.VN2_FrameInstanceMaskData();
                maskArr.faceMaskArr[j].data = new byte[256 * 256];
                maskArr.faceMaskArr[j].maskRect = new float[4];
                maskArr.faceMaskArr[j].width = 256;
                maskArr.faceMaskArr[j].height = 256;
            }

            Venus2.applyHeadSegmentCpu(
                    segmentVenusId, srcImage, faceRectArr, maskArr);

            // Only the first face's mask becomes a bitmap; with no faces the method returns null.
            if (maskArr.facesNum <= 0) return null;

            final Bitmap result = faceMaskToBitmap(
                    maskArr.faceMaskArr[0], dstWidth, dstHeight);
            return result;
        } finally {
            FaceEngine.instance.releaseSegment();
        }
    }


    /**
     * 获取照片抠像
     *
     * @param models  C++模型
     * @param dstWidth 目标图片宽度
     * @param dstHeight 目标图片高度
     * @param imageData 图片数据
     */
    public static Bitmap getSegmentV2Bitmap(String[] models,
                                              int dstWidth,
                                              int dstHeight,
                                              byte[] imageData) throws Exception {
        // 创建实例
        int venusId = Venus.createSegmentV2Cpu(models);
        // As in getAnimalSegmentBitmap, only -1 counts as a creation failure.
        if (venusId == -1) {
            Logger2.error("VenusUtils", "createSegmentV2Cpu failed!");
            throw new Exception("create venusId failed!");
        }
        logVenusId(venusId);

        try {
            Venus.VN_ImageData segmentResult = new Venus.VN_ImageData();
            // This apply call takes a long in its third position, written as 0L.
            int res = Venus.applySegmentV2Cpu(venusId,
                    5,
                    0L,
                    dstWidth,
                    dstHeight,
                    imageData,
                    segmentResult,
                    0);
            if (res != 0) {
                Logger2.error("VenusUtils", "applySegmentV2Cpu failed.");
                return null;
            }
            byte[] maskData = segmentResult.data;
            if (maskData == null) {
                Logger2.error("VenusUtils", "applySegmentV2Cpu failed. maskData is null");
                return null;
            }
            final Bitmap result = maskToBitmap(maskData,
                    segmentResult.width, segmentResult.height);
            return result;
        } finally {
            Venus.destroySegmentV2Cpu(venusId);
        }
    }

    /**
     * 获得天空抠像
     */
    public static Bitmap getSkySegmentBitmap(String[] models,
                                              int dstWidth,
                                              int dstHeight,
                                              byte[] imageData) throws Exception {
        int venusId = Venus.createSkySegmentCpu(models);
        // Ids of 0 or below throw before the try; otherwise destroySkySegmentCpu runs on every
        // exit path.
        if (venusId <= 0) {
            Logger2.error("VenusUtils", "createSkySegmentCpu failed!");
            throw new Exception("create venusId failed!");
        }
        logVenusId(venusId);

        try {
            Venus.VN_ImageData segmentResult = new Venus.VN_ImageData();
            int res = Venus.applySkySegmentCpu(venusId,
                    5,
                    0L,
                    dstWidth,
                    dstHeight,
                    imageData,
                    segmentResult,
                    0);
            if (res != 0) {
                Logger2.error("VenusUtils", "applySkySegmentCpu failed.");
                return null;
            }
            byte[] maskData = segmentResult.data;
            if (maskData == null) {
                Logger2.error("VenusUtils", "applySkySegmentCpu failed. maskData is null");
                return null;
            }
            final Bitmap result = maskToBitmap(maskData,
                    segmentResult.width, segmentResult.height);
            return result;
        } finally {
            Venus.destroySkySegmentCpu(venusId);
        }
    }


    /**
     * 用蒙版从目标图中扣除对应区域（DST_OUT）
     *
     * @return Bitmap
     */
    @NotNull
    public static Bitmap cutOut(Bitmap target, Bitmap mask) {
        // The result is a fresh ARGB_8888 bitmap sized to target; neither target nor mask is
        // modified or recycled here.
        final Bitmap originBmp = Bitmap.createBitmap(target.getWidth(), target.getHeight(),
                Bitmap.Config.ARGB_8888);
        final Paint paint = new Paint();
        final Canvas canvas = new Canvas(originBmp);
        canvas.drawBitmap(target, 0, 0, paint);
        // DST_OUT keeps the destination where the source is transparent: result alpha = target
        // alpha × (1 − mask alpha), and mask colours are ignored. For example, a mask alpha of
        // 0x80 turns an opaque target pixel to about 127 alpha. The mask is stretched from its own
        // bounds over the whole output, so a mask of any size covers all of the target.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // draw a image mask to clip out the final image.
        canvas.drawBitmap(
                mask,
                new Rect(0, 0, mask.getWidth(), mask.getHeight()),
                new Rect(0, 0, originBmp.getWidth(), originBmp.getHeight()),
                paint
        );
        return originBmp;
    }

    /**
     * 处理最后得到的抠图结果
     *
     * @param maskData 抠图结果
     * @param width 蒙版的宽
     * @param height 蒙版的高
     * @return Bitmap
     */
    public static Bitmap maskToBitmap(byte[] maskData,
                                      int width,
                                      int height) {
        // maskData must hold at least width*height bytes in row-major order. Each byte becomes an
        // opaque grey pixel, so the mask value lands in RGB, not in alpha.
        Bitmap resultBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int ht = 0; ht < height; ht++)
            for (int wt = 0; wt < width; wt++){
                int grayVluei = maskData[ht * width + wt];
                // Java bytes are signed, and adding 256 maps -128..-1 to 128..255; for example,
                // byte 0xFF reads as -1 and becomes 255.
                if(grayVluei < 0)
                {
                    grayVluei += 256;
                }
                resultBmp.setPixel(wt, ht, Color.argb(255, grayVluei, grayVluei, grayVluei));
            }

        return resultBmp;
    }

    /**
     * 处理最后得到的抠图结果
     *
     * @param faceMaskData 抠图结果
     * @return Bitmap
     */
    public static Bitmap faceMaskToBitmap(Venus2.VN2_FrameInstanceMaskData faceMaskData,
                                          int dstWidth,
                                          int dstHeight) {
        // The mask is first drawn at its own width and height, which getHeadMaskBitmap allocates
        // as 256x256.
        Bitmap faceMaskBmp = Bitmap.createBitmap(faceMaskData.width, faceMaskData.height, Bitmap.Config.ARGB_8888);
        for (int ht = 0; ht < faceMaskData.height; ht++)
            for (int wt = 0; wt < faceMaskData.width; wt++){
                int grayVluei = faceMaskData.data[ht * faceMaskData.width + wt];
                if(grayVluei < 0)
                {
                    grayVluei += 256;
                }
                faceMaskBmp.setPixel(wt, ht, Color.argb(255, grayVluei, grayVluei, grayVluei));
            }

        Bitmap resultBmp = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        // An opaque black background, so everything outside the face rect reads as mask value 0.
        resultBmp.eraseColor(Color.parseColor("#000000"));
        Canvas canvas = new Canvas(resultBmp);

        Paint paint = new Paint();
        // maskRect 为相对坐标，换算到目标图片上的位置与大小
        int strX = (int)((float)dstWidth * faceMaskData.maskRect[0]);
        int strY = (int)(faceMaskData.maskRect[1] * dstHeight);
        Bitmap scaledBmp = scaleBitmap(faceMaskBmp, (int)(dstWidth * (faceMaskData.maskRect[2] - faceMaskData.maskRect[0])), (int)(dstHeight * (faceMaskData.maskRect[3] - faceMaskData.maskRect[1])));
        canvas.drawBitmap(scaledBmp, strX, strY, paint);
        // scaleBitmap already recycles faceMaskBmp when it returns a new bitmap; this call covers
        // the case where the same instance came back, after drawing is done.
        faceMaskBmp.recycle();

        return resultBmp;
    }


    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        // Filtering is on here, unlike the unfiltered scaling in getCartoonBitmap and
        // getComicBitmap.
        Bitmap target = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // When the result is the input itself, it is returned without recycling. Otherwise the
        // input is recycled, so callers must not use the bitmap they passed in unless it was the
        // one returned.
        if (target.equals(bitmap)) {
            return target;
        }
        bitmap.recycle();
        return target;
    }
}
