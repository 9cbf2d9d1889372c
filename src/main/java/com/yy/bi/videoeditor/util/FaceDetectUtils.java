/*
 * Detects face landmarks in an image file through the Venus engine obtained from JalveVan,
 * converts the result into a FrameDataBuffer, and remembers recent results keyed by FileKeys.keyOf
 * of the file. detectFaceInfoWithOptions is the main path: it checks the cache, decodes a
 * temporary copy of the file, converts a Venus or Venus2 result with fromVenusFaces or
 * fromVenus2Faces, stamps the bitmap size, copies the buffer with copyFaceInfo, then caches and
 * returns that copy. getFaceInfoJson turns the first detected face into a BIUFaceModel and
 * serializes it with Gson. The static queue is the only state shared between calls.
 */
package com.yy.bi.videoeditor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Pair;

import androidx.annotation.Keep;

import com.orangefilter.OrangeFilter;
import com.venus.Venus;
import com.venus.Venus2;

import app.ar.frame.FrameDataBuffer;
import app.jalvevan.JalveVan;
import app.media.util.FileUtils;
import app.media.util.GsonUtils;
import base.common.file.hash.FileKeys;
import app.log.Logger;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

import tv.athena.util.RuntimeInfo;

/**
 * 缓存最新的2个文件的人脸信息，以文件key值查找
 */
public class FaceDetectUtils {

    //单个格式为 {文件key,FrameDataBuffer结果}
    public static ConcurrentLinkedQueue<Pair<String, FrameDataBuffer>> faceInfoCache = new ConcurrentLinkedQueue<>();

    /**
     * Removes the head of the queue before adding once it holds two entries, so with one caller at
     * a time the cache keeps the two most recent inserts and drops the oldest first. A file whose
     * key is already present is added again rather than replaced, and findCachedFaceInfo then
     * returns whichever matching entry comes first.
     */
    public static void cacheFaceInfo(String path, FrameDataBuffer faceInfoFrameDataBuffer) {
        if (faceInfoCache.size() >= 2) {
            faceInfoCache.poll();
        }
        File inputFile = new File(path);
        String filePathSHA256 = FileKeys.keyOf(inputFile);
        faceInfoCache.offer(new Pair<>(filePathSHA256, faceInfoFrameDataBuffer));
    }

    /**
     * Builds new FrameDataBuffer, OF_FrameData and per-face, per-gesture, per-body, audio and AR
     * camera holder objects. Reference-typed fields such as points, normals, imageData and
     * facePoints are assigned directly rather than cloned, so any arrays among them are shared:
     * writing into an element of one buffer shows up in the other. Sub-objects that are null in
     * the source stay null, and a null frameData leaves only the top-level counts and references
     * copied.
     */
    public static FrameDataBuffer copyFaceInfo(FrameDataBuffer faceInfoFrameDataBuffer) {
        final FrameDataBuffer outFrameBuffer = new FrameDataBuffer();

        outFrameBuffer.pointCount = faceInfoFrameDataBuffer.pointCount;
        outFrameBuffer.width = faceInfoFrameDataBuffer.width;
        outFrameBuffer.height = faceInfoFrameDataBuffer.height;
        outFrameBuffer.normals = faceInfoFrameDataBuffer.normals;
        outFrameBuffer.points = faceInfoFrameDataBuffer.points;

        if (faceInfoFrameDataBuffer.frameData != null) {
            outFrameBuffer.frameData = new OrangeFilter.OF_FrameData();
            outFrameBuffer.frameData.imageData = faceInfoFrameDataBuffer.frameData.imageData;
            outFrameBuffer.frameData.width = faceInfoFrameDataBuffer.frameData.width;
            outFrameBuffer.frameData.height = faceInfoFrameDataBuffer.frameData.height;
            outFrameBuffer.frameData.widthStep = faceInfoFrameDataBuffer.frameData.widthStep;
            outFrameBuffer.frameData.format = faceInfoFrameDataBuffer.frameData.format;
            outFrameBuffer.frameData.rotateType = faceInfoFrameDataBuffer.frameData.rotateType;

            if (faceInfoFrameDataBuffer.frameData.faceFrameDataArr != null) {
                outFrameBuffer.frameData.faceFrameDataArr = new OrangeFilter.OF_FaceFrameData[faceInfoFrameDataBuffer.frameData.faceFrameDataArr.length];
                for (int i = 0; i < faceInfoFrameDataBuffer.frameData.faceFrameDataArr.length; i++) {
                    outFrameBuffer.frameData.faceFrameDataArr[i] = new OrangeFilter.OF_FaceFrameData();
                    outFrameBuffer.frameData.faceFrameDataArr[i].facePoints = faceInfoFrameDataBuffer.frameData.faceFrameDataArr[i].facePoints;
                    outFrameBuffer.frameData.faceFrameDataArr[i].score = faceInfoFrameDataBuffer.frameData.faceFrameDataArr[i].score;
                    outFrameBuffer.frameData.faceFrameDataArr[i].isBrowJump = faceInfoFrameDataBuffer.frameData.faceFrameDataArr[i].isBrowJump;
                    outFrameBuffer.frameData.faceFrameDataArr[i].isEyeBlink = faceInfoFrameDataBuffer.frameData.faceFrameDataArr[i].isEyeBlink;
                    outFrameBuffer.frameData.faceFrameDataArr[i].isHeadPitch = faceInfoFrameDataBuffer.frameData.faceFrameDataArr[i].isHeadPitch;
                    outFrameBuffer.frameData.faceFrameDataArr[i].isHeadYaw = faceInfoFrameDataBuffer.frameData.faceFrameDataArr[i].isHeadYaw;
                    outFrameBuffer.frameData.faceFrameDataArr[i].isMouthOpen = faceInfoFrameDataBuffer.frameData.faceFrameDataArr[i].isMouthOpen;
                    outFrameBuffer.frameData.faceFrameDataArr[i].openMouthIntensity = faceInfoFrameDataBuffer.frameData.faceFrameDataArr[i].openMouthIntensity;
                }
            }
            if (faceInfoFrameDataBuffer.frameData.gestureFrameDataArr != null) {
                outFrameBuffer.frameData.gestureFrameDataArr = new OrangeFilter.OF_GestureFrameData[faceInfoFrameDataBuffer.frameData.gestureFrameDataArr.length];
                for (int i = 0; i < faceInfoFrameDataBuffer.frameData.gestureFrameDataArr.length; i++) {
                    outFrameBuffer.frameData.gestureFrameDataArr[i] = new OrangeFilter.OF_GestureFrameData();
                    outFrameBuffer.frameData.gestureFrameDataArr[i].height = faceInfoFrameDataBuffer.frameData.gestureFrameDataArr[i].height;
                    outFrameBuffer.frameData.gestureFrameDataArr[i].width = faceInfoFrameDataBuffer.frameData.gestureFrameDataArr[i].width;
                    outFrameBuffer.frameData.gestureFrameDataArr[i].type = faceInfoFrameDataBuffer.frameData.gestureFrameDataArr[i].type;
                    outFrameBuffer.frameData.gestureFrameDataArr[i].x = faceInfoFrameDataBuffer.frameData.gestureFrameDataArr[i].x;
                    outFrameBuffer.frameData.gestureFrameDataArr[i].y = faceInfoFrameDataBuffer.frameData.gestureFrameDataArr[i].y;
                }
            }
            if (faceInfoFrameDataBuffer.frameData.bodyFrameDataArr != null) {
                outFrameBuffer.frameData.bodyFrameDataArr = new OrangeFilter.OF_BodyFrameData[faceInfoFrameDataBuffer.frameData.bodyFrameDataArr.length];
                for (int i = 0; i < faceInfoFrameDataBuffer.frameData.bodyFrameDataArr.length; i++) {
                    outFrameBuffer.frameData.bodyFrameDataArr[i] = new OrangeFilter.OF_BodyFrameData();
                    outFrameBuffer.frameData.bodyFrameDataArr[i].bodyPoints = faceInfoFrameDataBuffer.frameData.bodyFrameDataArr[i].bodyPoints;
                    outFrameBuffer.frameData.bodyFrameDataArr[i].bodyPointsScore = faceInfoFrameDataBuffer.frameData.bodyFrameDataArr[i].bodyPointsScore;
                }
            }
            if (faceInfoFrameDataBuffer.frameData.segmentFrameData != null) {
                outFrameBuffer.frameData.segmentFrameData = new OrangeFilter.OF_SegmentFrameData();
            }
            if (faceInfoFrameDataBuffer.frameData.audioFrameData != null) {
                outFrameBuffer.frameData.audioFrameData = new OrangeFilter.OF_AudioFrameData();
                outFrameBuffer.frameData.audioFrameData.beat = faceInfoFrameDataBuffer.frameData.audioFrameData.beat;
                outFrameBuffer.frameData.audioFrameData.frequencyData = faceInfoFrameDataBuffer.frameData.audioFrameData.frequencyData;
                outFrameBuffer.frameData.audioFrameData.loudness = faceInfoFrameDataBuffer.frameData.audioFrameData.loudness;
                outFrameBuffer.frameData.audioFrameData.loudnessSmooth = faceInfoFrameDataBuffer.frameData.audioFrameData.loudnessSmooth;
            }
            if (faceInfoFrameDataBuffer.frameData.arCameraData != null) {
                outFrameBuffer.frameData.arCameraData = new OrangeFilter.OF_ArCameraData();
                outFrameBuffer.frameData.arCameraData.state = faceInfoFrameDataBuffer.frameData.arCameraData.state;
                outFrameBuffer.frameData.arCameraData.transform = faceInfoFrameDataBuffer.frameData.arCameraData.transform;
                outFrameBuffer.frameData.arCameraData.eulerAngles = faceInfoFrameDataBuffer.frameData.arCameraData.eulerAngles;
            }
            outFrameBuffer.frameData.cameraMat = faceInfoFrameDataBuffer.frameData.cameraMat;
            outFrameBuffer.frameData.trackOn = faceInfoFrameDataBuffer.frameData.trackOn;
            outFrameBuffer.frameData.curNode = faceInfoFrameDataBuffer.frameData.curNode;
            outFrameBuffer.frameData.pickPoint = faceInfoFrameDataBuffer.frameData.pickPoint;
            outFrameBuffer.frameData.pickOn = faceInfoFrameDataBuffer.frameData.pickOn;
            outFrameBuffer.frameData.pickResult = faceInfoFrameDataBuffer.frameData.pickResult;
            outFrameBuffer.frameData.isUseOFFace = faceInfoFrameDataBuffer.frameData.isUseOFFace;
        }

        return outFrameBuffer;
    }

    public static FrameDataBuffer detectFaceInfo(String filePath) {
        return detectFaceInfoWithOptions(filePath, true);
    }

    public static FrameDataBuffer detectFaceInfoWithOptions(String filePath, boolean bFullSize) {
        // The cache key depends only on the file, not on bFullSize, so a result stored by a
        // full-size run is also returned for a sampled request and the other way round. A hit
        // returns the cached instance itself, not a copy.
        FrameDataBuffer ret = findCachedFaceInfo(filePath);
        if (ret != null) {
            return ret;
        }
        File inputFile= new File(filePath);
        String suffix = FileUtils.getFileExtension2(filePath, null);

        try {
            // Decoding runs on a temporary copy named after the current time, with the source's
            // extension as the suffix; the copy is deleted right after decoding, whether or not a
            // bitmap came out.
            File tempFile=File.createTempFile(System.currentTimeMillis() + "" , suffix);
            FileUtils.copyFile(inputFile, tempFile);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            if (!bFullSize) {
                // inSampleSize 8 decodes one eighth of each side, so a 4000x3000 photo becomes a
                // 500x375 bitmap and detection sees about 1/64 of the pixels; the width and height
                // stamped below are then these reduced sizes.
                options.inSampleSize = 8;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), options);
            tempFile.delete();
            if (bitmap != null) {
                // getLandmarksV2 is typed as Object; only a Venus.VN_FaceFrameDataArr or a
                // Venus2.VN2_FaceFrameDataArr is converted, and any other result, including null,
                // ends in a null return.
                Object faceInfo = JalveVan.getInstance().getVenus().getLandmarksV2(bitmap);

                FrameDataBuffer faceInfoFrameDataBuffer = null;
                if (faceInfo instanceof Venus.VN_FaceFrameDataArr) {
                    faceInfoFrameDataBuffer = fromVenusFaces((Venus.VN_FaceFrameDataArr) faceInfo);
                }

                if (faceInfo instanceof Venus2.VN2_FaceFrameDataArr) {
                    faceInfoFrameDataBuffer = fromVenus2Faces((Venus2.VN2_FaceFrameDataArr) faceInfo);
                }

                // Both converters return a non-null buffer even when no face was found, so an
                // image with zero faces is still cached and returned, with pointCount 0 and
                // faceFrameDataArr null.
                if (faceInfoFrameDataBuffer != null) {
                    faceInfoFrameDataBuffer.frameData.width = bitmap.getWidth();
                    faceInfoFrameDataBuffer.frameData.height = bitmap.getHeight();
                    //存Cache拷贝
                    FrameDataBuffer cachedFaceInfoFrameDataBuffer = copyFaceInfo(faceInfoFrameDataBuffer);

                    Logger.info("FaceDetectUtils", " load faceDetectFile:" + filePath);
                    cacheFaceInfo(filePath, cachedFaceInfoFrameDataBuffer);
                    //Demo的绘制face code
                    drawFacePoints(filePath, cachedFaceInfoFrameDataBuffer);
                    // The caller receives the same instance that went into the cache, so changes
                    // it makes are seen by later cache hits for the same file; the converter's own
                    // buffer is dropped.
                    return cachedFaceInfoFrameDataBuffer;
                }
            }
        } catch (Exception e) {
            // Any exception from copying, decoding or detection is logged and ends in a null
            // return.
            Logger.error("FaceDetectUtils", "detectFaceInfoWithFilePath fail", e);
        }
        return null;
    }

    /**
     * 获取faceInfo的Json串
     * @param imagePath 需要进行人脸识别的图片路径
     * @return 检测失败时返回null
     */
    public static String getFaceInfoJson(String imagePath) {
        // Always asks for full-size detection, so width and height in the JSON are the original
        // image size unless a sampled result for the same file is already cached. With zero faces
        // the JSON is still produced, with mFaceCount 0.
        FrameDataBuffer faceInfoFrameDataBuffer = detectFaceInfoWithOptions(imagePath, true);
        if (faceInfoFrameDataBuffer != null) {
            BIUFaceModel biuFaceModel = toFaceModel(faceInfoFrameDataBuffer);
            return GsonUtils.toJsonDefault(biuFaceModel);
        }
        return null;
    }

    /**
     * Recomputes the key from the file on every lookup and scans the entries in insertion order,
     * returning the first whose key matches; the stored buffer is returned as is.
     */
    public static FrameDataBuffer findCachedFaceInfo(String faceDetectFile) {
        File inputFile = new File(faceDetectFile);
        String filePathSHA256 = FileKeys.keyOf(inputFile);
        for (Pair<String, FrameDataBuffer> filePathFaceInfo : faceInfoCache) {
            if (filePathFaceInfo.first.equals(filePathSHA256)) {
                return filePathFaceInfo.second;
            }
        }
        return null;
    }

    /**
     * Does nothing unless RuntimeInfo.isDebug is set. The bitmap it draws into is kept nowhere.
     * pointCount > 0 is relied on to mean faceFrameDataArr has at least one face.
     */
    public static void drawFacePoints(String faceDetectFile, FrameDataBuffer faceInfoFrameDataBuffer) {
        // Decodes the file again at full resolution, whatever sampling detection used, paints it
        // into an ARGB_4444 bitmap and marks the landmarks of the first face only with green dots
        // of radius 4.
        if (RuntimeInfo.isDebug) {
            if (faceInfoFrameDataBuffer.pointCount > 0) {
                Bitmap image = BitmapFactory.decodeFile(faceDetectFile);

                Paint paint = new Paint();
                paint.setColor(Color.GREEN);
                paint.setStyle(Paint.Style.FILL);
                paint.setAntiAlias(true);
                Bitmap croppedBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(croppedBitmap);
                canvas.drawBitmap(image, 0, 0, paint);

                float cropWidth = image.getWidth();
                float cropHeight = image.getHeight();
                // facePoints holds interleaved x, y pairs treated as fractions of the image size,
                // hence the step of 2 and the scaling; in a 1000x800 image the pair (0.5, 0.25)
                // lands at (500, 200).
                for (int j = 0; j < faceInfoFrameDataBuffer.frameData.faceFrameDataArr[0].facePoints.length; j = j + 2) {
                    float x = faceInfoFrameDataBuffer.frameData.faceFrameDataArr[0].facePoints[j] * cropWidth;
                    float y = faceInfoFrameDataBuffer.frameData.faceFrameDataArr[0].facePoints[j + 1] * cropHeight;
                    canvas.drawCircle(x, y, 4, paint);
                }
                canvas.save();
                canvas.restore();
            }
        }
    }

    /**
     * Converts a Venus result into a fresh FrameDataBuffer whose points hold one 4-value faceRect
     * per face and whose faceFrameDataArr holds one OF_FaceFrameData per face. faceRect is copied
     * element by element and facePoints is cloned, so the buffer shares neither array with the
     * Venus result; each faceRect must hold at least 4 values. Blink is set when either eye
     * blinks, nod maps to pitch and shake to yaw, while brow jump and mouth-open intensity keep
     * their defaults. A null input or facesNum of 0 gives pointCount 0 and a null face array.
     */
    public static FrameDataBuffer fromVenusFaces(Venus.VN_FaceFrameDataArr faceFrameDataArr) {
        final FrameDataBuffer outFrameBuffer = new FrameDataBuffer();
        if (outFrameBuffer.frameData == null) {
            outFrameBuffer.frameData = new OrangeFilter.OF_FrameData();
        }

        if (faceFrameDataArr != null && faceFrameDataArr.facesNum > 0) {
            if (faceFrameDataArr.facesNum != outFrameBuffer.pointCount || outFrameBuffer.points == null) {
                outFrameBuffer.points = new float[faceFrameDataArr.facesNum][4];
            }
            if (faceFrameDataArr.facesNum != outFrameBuffer.pointCount || outFrameBuffer.frameData.faceFrameDataArr == null) {
                outFrameBuffer.frameData.faceFrameDataArr = new OrangeFilter.OF_FaceFrameData[faceFrameDataArr.facesNum];
                for (int i = 0; i < faceFrameDataArr.facesNum; i++) {
                    outFrameBuffer.frameData.faceFrameDataArr[i] = new OrangeFilter.OF_FaceFrameData();
                }
            }
            outFrameBuffer.pointCount = faceFrameDataArr.facesNum;
            for (int i = 0; i < faceFrameDataArr.facesNum; i++) {
                System.arraycopy(faceFrameDataArr.facesArr[i].faceRect, 0, outFrameBuffer.points[i], 0, outFrameBuffer.points[i].length);
            }

            for (int i = 0; i < faceFrameDataArr.facesNum; i++) {
                outFrameBuffer.frameData.faceFrameDataArr[i].facePoints = faceFrameDataArr.facesArr[i].facePoints.clone();
                outFrameBuffer.frameData.faceFrameDataArr[i].score = faceFrameDataArr.facesArr[i].scores;
                outFrameBuffer.frameData.faceFrameDataArr[i].isEyeBlink = faceFrameDataArr.facesArr[i].blinkLeftEye || faceFrameDataArr.facesArr[i].blinkRightEye;
                outFrameBuffer.frameData.faceFrameDataArr[i].isHeadPitch = faceFrameDataArr.facesArr[i].nodHead;
                outFrameBuffer.frameData.faceFrameDataArr[i].isHeadYaw = faceFrameDataArr.facesArr[i].shakeHead;
                outFrameBuffer.frameData.faceFrameDataArr[i].isMouthOpen = faceFrameDataArr.facesArr[i].openMouth;
            }
        } else {
            outFrameBuffer.pointCount = 0;
            outFrameBuffer.frameData.faceFrameDataArr = null;
        }
        return outFrameBuffer;
    }

    /**
     * Same conversion as fromVenusFaces for a Venus2 result; the only difference is that the score
     * comes from faceScore instead of scores.
     */
    public static FrameDataBuffer fromVenus2Faces(Venus2.VN2_FaceFrameDataArr faceFrameDataArr) {
        final FrameDataBuffer outFrameBuffer = new FrameDataBuffer();
        if (outFrameBuffer.frameData == null) {
            outFrameBuffer.frameData = new OrangeFilter.OF_FrameData();
        }

        if (faceFrameDataArr != null && faceFrameDataArr.facesNum > 0) {
            if (faceFrameDataArr.facesNum != outFrameBuffer.pointCount || outFrameBuffer.points == null) {
                outFrameBuffer.points = new float[faceFrameDataArr.facesNum][4];
            }
            if (faceFrameDataArr.facesNum != outFrameBuffer.pointCount || outFrameBuffer.frameData.faceFrameDataArr == null) {
                outFrameBuffer.frameData.faceFrameDataArr = new OrangeFilter.OF_FaceFrameData[faceFrameDataArr.facesNum];
                for (int i = 0; i < faceFrameDataArr.facesNum; i++) {
                    outFrameBuffer.frameData.faceFrameDataArr[i] = new OrangeFilter.OF_FaceFrameData();
                }
            }
            outFrameBuffer.pointCount = faceFrameDataArr.facesNum;
            for (int i = 0; i < faceFrameDataArr.facesNum; i++) {
                System.arraycopy(faceFrameDataArr.facesArr[i].faceRect, 0, outFrameBuffer.points[i], 0, outFrameBuffer.points[i].length);
            }

            for (int i = 0; i < faceFrameDataArr.facesNum; i++) {
                outFrameBuffer.frameData.faceFrameDataArr[i].facePoints = faceFrameDataArr.facesArr[i].facePoints.clone();
                outFrameBuffer.frameData.faceFrameDataArr[i].score = faceFrameDataArr.facesArr[i].faceScore;
                outFrameBuffer.frameData.faceFrameDataArr[i].isEyeBlink = faceFrameDataArr.facesArr[i].blinkLeftEye || faceFrameDataArr.facesArr[i].blinkRightEye;
                outFrameBuffer.frameData.faceFrameDataArr[i].isHeadPitch = faceFrameDataArr.facesArr[i].nodHead;
                outFrameBuffer.frameData.faceFrameDataArr[i].isHeadYaw = faceFrameDataArr.facesArr[i].shakeHead;
                outFrameBuffer.frameData.faceFrameDataArr[i].isMouthOpen = faceFrameDataArr.facesArr[i].openMouth;
            }
        } else {
            outFrameBuffer.pointCount = 0;
            outFrameBuffer.frameData.faceFrameDataArr = null;
        }
        return outFrameBuffer;
    }

    /**
     * Exports only the first face: the model always has a one-element faceFrameDataArr, and
     * mFaceCount becomes 1 only when the buffer holds at least one face, otherwise it stays 0
     * beside an empty BIUFaceInfo. facePoints is shared with the buffer, not cloned. A null
     * frameData leaves width, height and the other frame fields at the model's defaults.
     */
    public static BIUFaceModel toFaceModel(FrameDataBuffer dataBuffer) {
        BIUFaceModel faceModel = new BIUFaceModel();

        //BIUFaceModel.BIUFaceInfo[]
        BIUFaceModel.BIUFaceInfo faceInfo = new BIUFaceModel.BIUFaceInfo();
        faceModel.faceFrameDataArr = new BIUFaceModel.BIUFaceInfo[1];
        faceModel.faceFrameDataArr[0] = faceInfo;

        if (dataBuffer.frameData != null) {
            faceModel.width = dataBuffer.frameData.width;
            faceModel.height = dataBuffer.frameData.height;
            faceModel.widthStep = dataBuffer.frameData.widthStep;
            faceModel.format = dataBuffer.frameData.format;
            faceModel.rotateType = dataBuffer.frameData.rotateType;

            if (dataBuffer.frameData.faceFrameDataArr != null && dataBuffer.frameData.faceFrameDataArr.length > 0) {
                OrangeFilter.OF_FaceFrameData faceFrameData = dataBuffer.frameData.faceFrameDataArr[0];

                faceModel.faceFrameDataArr[0].facePoints = faceFrameData.facePoints;
                faceModel.faceFrameDataArr[0].isBrowJump = faceFrameData.isBrowJump;
                faceModel.faceFrameDataArr[0].isEyeBlink = faceFrameData.isEyeBlink;
                faceModel.faceFrameDataArr[0].isHeadPitch = faceFrameData.isHeadPitch;
                faceModel.faceFrameDataArr[0].isHeadYaw = faceFrameData.isHeadYaw;
                faceModel.faceFrameDataArr[0].isMouthOpen = faceFrameData.isMouthOpen;
                faceModel.faceFrameDataArr[0].openMouthIntensity = faceFrameData.openMouthIntensity;
                faceModel.mFaceCount = 1;
            }
        }
        return faceModel;
    }

    /**
     * 协议数据类格式
     */
    @Keep
    public static class BIUFaceModel {
        // BIUFaceInfo 单个人脸格式, 由OrangeFilter.OF_FaceFrameData copy 过来
        @Keep
        public static class BIUFaceInfo {
            public float[] facePoints;
            public boolean isMouthOpen;
            public boolean isEyeBlink;
            public boolean isHeadPitch;
            public boolean isHeadYaw;
            public boolean isBrowJump;
            public float openMouthIntensity;
        }

        /**
         * Frame size and layout copied from OF_FrameData by toFaceModel; they keep these defaults
         * when the buffer has no frameData.
         */
        public int width = 0;
        public int height = 0;
        /**
         * Only ever 0 or 1, since toFaceModel exports at most one face.
         */
        public int mFaceCount = 0;
        public int widthStep = 0;
        public int format = 3;
        public int rotateType = 0;

        public BIUFaceInfo[] faceFrameDataArr;
    }


}
