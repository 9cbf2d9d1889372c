/*
 * Detects faces in an image file or bitmap through VenusUtils, takes the first face's normalized
 * box and landmark points, scales them to the image's pixel size and writes them out as a JSON
 * landmark file. The detect methods decode and convert the image, run detection and recycle the
 * bitmap. The save methods call them, then read the image bounds without decoding pixels. They
 * build the JSON either from scratch or from a template file whose path is held in the static
 * landmarkDir. Scaling changes the detector's arrays in place, so the face data holds pixel
 * coordinates once a save method has run.
 */
package app.venus;

import app.editor.util.BitmapUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.core.naming.BitmapFileWriter;
import app.log.Logger;

import com.dralavo.commonutil.util.UrlStringUtils;
import com.orangefilter.OrangeFilter;
import com.venus.Venus;
import com.venus.Venus2;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class VenusFaceDetectUtils {

    /**
     * Path of a template JSON file, shared by every caller in the process; when set and readable,
     * saveLandmarks keeps that file's layout and only overwrites the face keys. It is read through
     * getLandmarkDir and written through setLandmarkDir.
     */
    public static String landmarkDir;

    /**
     * Writes the face data as JSON to landmarkPath, scaling with imgW and imgH, which the caller
     * in this class takes from a bounds-only decode. Returns false at once for an empty path, and
     * false if both the template attempt and the fresh attempt throw; otherwise it returns the
     * result of the file write.
     */
    public static boolean saveLandmarks(int imgW, int imgH, Venus.VN_FaceFrameData faceData, String landmarkPath) {
        if (TextUtils.isEmpty(landmarkPath)) {
            return false;
        }

        String originalJSON = null;
        // 若landmarkDir不为空，则从该路径读取模板JSON
        if (!TextUtils.isEmpty(getLandmarkDir())) {
            originalJSON = BitmapFileWriter.readString(getLandmarkDir());
        }

        // Any earlier output is removed before either branch writes, so a failed write does not
        // leave a previous run's data at this path.
        File landmarkFile = new File(landmarkPath);
        // 先删除原来的预处理
        if (landmarkFile.exists()) {
            landmarkFile.delete();
        }

        JSONObject jsonObject = null;

        try {
            // 若根据模板文件，则输出结果保持跟模板文件一致
            // 只修改face的panel、points、headpanel，其他原样保持
            if (!TextUtils.isEmpty(originalJSON)) {
                // A parse or put failure anywhere in this branch is caught below, and the code
                // then falls through to build a fresh object instead.
                jsonObject = new JSONObject(originalJSON);
                JSONArray faceBoxArray = null;
                if (jsonObject.has("box")) {
                    // scaleBox multiplies in place: a normalized {0.25, 0.1, 0.75, 0.9} on an
                    // 800x600 image becomes {200, 60, 600, 540}.
                    float[] box = scaleBox(imgW, imgH, faceData.faceRect);
                    // JSONArray's array constructor needs API 19, so on older releases the array
                    // stays null and the template's box value is left unchanged.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        faceBoxArray = new JSONArray(box);
                    }
                    if (faceBoxArray != null) {
                        jsonObject.remove("box");
                        jsonObject.put("box", faceBoxArray);
                    }
                }
                if (jsonObject.has("landmarks")) {
                    float[] points = faceData.facePoints;
                    scalePoints(imgW, imgH, points);
                    JSONArray landarkArray = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        landarkArray = new JSONArray(points);
                    }
                    if (landarkArray != null) {
                        jsonObject.remove("landmarks");
                        jsonObject.put("landmarks", landarkArray);
                    }
                }
                // head_box receives the same array as box, so it is only replaced when box was;
                // with no box key in the template, head_box keeps its template value.
                if (jsonObject.has("head_box") && faceBoxArray != null) {
                    jsonObject.remove("head_box");
                    jsonObject.put("head_box", faceBoxArray);
                }

                Logger.log("Mapleowl landmarks originalJSON->" + jsonObject.toString());
                return BitmapFileWriter.writeBytes(landmarkFile, jsonObject.toString().getBytes(), false, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Fresh object, used when there is no template or the template branch failed; finished
            // is always written as false and hair_type as 0.
            jsonObject = new JSONObject();
            jsonObject.put("finished", false);

            JSONArray faceBoxArray = null;
            float[] box = scaleBox(imgW, imgH, faceData.faceRect);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                faceBoxArray = new JSONArray(box);
            }
            jsonObject.put("box", faceBoxArray);

            JSONArray landarkArray = null;
            float[] points = faceData.facePoints;
            scalePoints(imgW, imgH, points);
            if (points != null) {
                // The count is in points, not floats, so 10 floats give 5.
                jsonObject.put("landmarks_count", points.length / 2);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                landarkArray = new JSONArray(points);
            }
            jsonObject.put("landmarks", landarkArray);
            // head_box reuses the face box array rather than a separate head region.
            jsonObject.put("head_box", faceBoxArray);

            jsonObject.put("hair_type", 0);

            Logger.log("Mapleowl landmarks new jsonObject->" + jsonObject.toString());

            return BitmapFileWriter.writeBytes(landmarkFile, jsonObject.toString().getBytes(), false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * detect face and save landmarks
     */
    public static boolean detectAndSaveLandmarks(String[] models, String imagePath, String landmarkPath) {
        // Returns true whenever a face with points is found and nothing fails; an empty
        // landmarkPath or an unreadable image size skips saving but still yields true. It returns
        // false only for no face, a failed write or an exception.
        boolean result = false;
        Venus.VN_FaceFrameData data = detectFirstFace(models, imagePath);
        if (data != null && data.facePoints != null && data.facePoints.length > 0) {
            // 如果landmark路径不为空就保存预处理参数
            if (!TextUtils.isEmpty(landmarkPath)) {

                File landmarkFile = new File(landmarkPath);
                File parent = landmarkFile.getParentFile();
                // Creates missing parent directories so the write can go into a new folder; the
                // result of mkdirs is not checked.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Fills only outWidth and outHeight without allocating pixels; the detector's
                // coordinates are normalized, so these sizes turn them into pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
                // Non-positive sizes mean the header could not be read; saving is then skipped
                // without a log entry.
                if (options.outWidth > 0 && options.outHeight > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("finished", false);

                        JSONArray faceBoxArray = null;
                        float[] box = scaleBox(options.outWidth, options.outHeight,
                                data.faceRect);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            faceBoxArray = new JSONArray(box);
                        }
                        jsonObject.put("box", faceBoxArray);

                        JSONArray landarkArray = null;
                        float[] points = data.facePoints;
                        scalePoints(options.outWidth, options.outHeight, points);
                        if (points != null) {
                            jsonObject.put("landmarks_count", points.length / 2);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            landarkArray = new JSONArray(points);
                        }
                        jsonObject.put("landmarks", landarkArray);
                        jsonObject.put("head_box", faceBoxArray);

                        jsonObject.put("hair_type", 0);

                        app.log.Logger.log("VenusFaceDetectUtils", "Mapleowl landmarks new jsonObject->" + jsonObject.toString());
                        if (!BitmapFileWriter.writeBytes(landmarkFile, jsonObject.toString().getBytes(), false, true)) {
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            } else {
                Log.e("VenusFaceDetectUtils", "landmarkPath is  null");
            }
            result = true;
        }
        return result;
    }

    public static boolean processImageLandmarks(String[] models, String imagePath, boolean needSave) {
        // With needSave false, finding a face is enough for true. With needSave true the result is
        // that of saveLandmarks, and it stays false when the size can't be read or no landmark
        // path can be built; the file is placed next to the image.
        boolean result = false;
        Venus.VN_FaceFrameData data = detectFirstFace(models, imagePath);
        if (data != null && data.facePoints != null && data.facePoints.length > 0) {
            if (needSave) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);

                if (options.outWidth > 0 && options.outHeight > 0) {
                    String landmarkPath = getLandmarkPath(imagePath);
                    if (!TextUtils.isEmpty(landmarkPath)) {
                        Log.d("VenusFaceDetectUtils", "landmarkPath is:" + landmarkPath);
                        result = VenusFaceDetectUtils.saveLandmarks(options.outWidth, options.outHeight,
                                data,
                                landmarkPath);
                    } else {
                        Log.e("VenusFaceDetectUtils", "landmarkPath is  null");
                    }
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * detect face and save landmarks （highRes）
     */
    public static boolean detectAndSave278Landmarks(String[] models, String imagePath, String landmarkPath) {
        // Same flow and return rules as detectAndSaveLandmarks, but it uses the Venus2 detector
        // and adds three derived point sets to the JSON.
        boolean result = false;
        Venus2.VN2_FaceFrameData data = detectFirstFace278(models, imagePath);
        if (data != null && data.facePoints != null && data.facePoints.length > 0) {
            // 如果landmark路径不为空就保存预处理参数
            if (!TextUtils.isEmpty(landmarkPath)) {

                File landmarkFile = new File(landmarkPath);
                File parent = landmarkFile.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
                if (options.outWidth > 0 && options.outHeight > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("finished", false);

                        JSONArray faceBoxArray = null;
                        float[] box = scaleBox(options.outWidth, options.outHeight,
                                data.faceRect);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            faceBoxArray = new JSONArray(box);
                        }
                        jsonObject.put("box", faceBoxArray);

                        JSONArray landarkArray = null;
                        // Buffers are sized in floats, two per point, for
                        // OrangeFilter.transform278FacePoints to fill from the detector's points.
                        float[] points106 = new float[106 * 2];
                        float[] points134 = new float[134 * 2];
                        float[] points40 = new float[40 * 2];
                        // Runs before any scaling, so the transform gets the detector's unscaled
                        // points; each output array is then scaled on its own.
                        OrangeFilter.transform278FacePoints(data.facePoints, points106, points134, points40);

                        float[] facePoints = data.facePoints;
                        scalePoints(options.outWidth, options.outHeight, facePoints);
                        scalePoints(options.outWidth, options.outHeight, points106);
                        scalePoints(options.outWidth, options.outHeight, points134);
                        scalePoints(options.outWidth, options.outHeight, points40);


                        if (facePoints != null) {
                            jsonObject.put("landmarks_count", facePoints.length / 2);
                        }
                        // Each count is floats divided by two: 212 gives 106, 268 gives 134, and 80
                        // gives 40.
                        jsonObject.put("landmarks106_count", points106.length / 2);
                        jsonObject.put("landmarks134_count", points134.length / 2);
                        jsonObject.put("landmarks40_count", points40.length / 2);

                        // All four point arrays are added only on API 19 and up, where JSONArray
                        // accepts arrays; the counts above are written on every release.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            landarkArray = new JSONArray(facePoints);
                            jsonObject.put("landmarks", landarkArray);
                            jsonObject.put("landmarks106", new JSONArray(points106));
                            jsonObject.put("landmarks134", new JSONArray(points134));
                            jsonObject.put("landmarks40", new JSONArray(points40));
                        }
                        jsonObject.put("head_box", faceBoxArray);

                        jsonObject.put("hair_type", 0);

                        app.log.Logger.log("VenusFaceDetectUtils", "Mapleowl landmarks new jsonObject->" + jsonObject.toString());
                        if (!BitmapFileWriter.writeBytes(landmarkFile, jsonObject.toString().getBytes(), false, true)) {
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            } else {
                Log.e("VenusFaceDetectUtils", "landmarkPath is  null");
            }
            result = true;
        }
        return result;
    }

    /**
     * detect first face and check
     */
    public static Venus.VN_FaceFrameData detectFirstFace(String[] models, String imagePath) {

        // Null models give null before any decode, and an empty path also ends in null.
        if (models == null) {
            return null;
        }

        if (!TextUtils.isEmpty(imagePath)) {
            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes with ARGB_8888 so the bitmap handed to BitmapUtils.toBytes has a fixed pixel
            // format.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(imagePath, options);

            if (bitmap == null) {
                return null;
            }

            byte[] srcRawData = BitmapUtils.toBytes(bitmap);
            Venus.VN_FaceFrameDataArr faceDataArr = new Venus.VN_FaceFrameDataArr();

            // VenusUtils.detectFaces fills faceDataArr; the bitmap is recycled only after its
            // width, height and raw bytes have been passed.
            VenusUtils.detectFaces(models, faceDataArr,
                    bitmap.getWidth(), bitmap.getHeight(), srcRawData);

            // 释放资源
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }

            // A result counts only if facesNum is positive and the first entry has points; any
            // further faces are dropped.
            if (faceDataArr != null
                    && faceDataArr.facesNum > 0
                    && faceDataArr.facesArr != null
                    && faceDataArr.facesArr.length != 0
                    && faceDataArr.facesArr[0] != null
                    && faceDataArr.facesArr[0].facePoints.length != 0) {
                return faceDataArr.facesArr[0];
            }
        }

        return null;
    }

    /**
     * Unlike detectFirstFace, takes the caller's bitmap and recycles it, so the caller must not
     * draw or reuse it afterwards. Returns the whole array, but only when its first face has
     * points; otherwise null.
     */
    public static Venus.VN_FaceFrameDataArr detectFaces(String[] models, Bitmap bitmap) {
        if (bitmap == null || models == null) {
            return null;
        }

        byte[] srcRawData = BitmapUtils.toBytes(bitmap);
        Venus.VN_FaceFrameDataArr faceDataArr = new Venus.VN_FaceFrameDataArr();

        VenusUtils.detectFaces(models, faceDataArr,
                bitmap.getWidth(), bitmap.getHeight(), srcRawData);

        // 释放资源
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        if (faceDataArr != null
                && faceDataArr.facesNum > 0
                && faceDataArr.facesArr != null
                && faceDataArr.facesArr.length != 0
                && faceDataArr.facesArr[0] != null
                && faceDataArr.facesArr[0].facePoints.length != 0) {
            return faceDataArr;
        }
        return null;
    }

    // high res
    public static Venus2.VN2_FaceFrameData detectFirstFace278(String[] models, String imagePath) {

        // Venus2 counterpart of detectFirstFace, with the same decode, checks and recycling,
        // calling VenusUtils.detectFacesV2 and returning the first VN2 face.
        if (models == null) {
            return null;
        }

        if (!TextUtils.isEmpty(imagePath)) {
            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(imagePath, options);

            if (bitmap == null) {
                return null;
            }

            byte[] srcRawData = BitmapUtils.toBytes(bitmap);
            Venus2.VN2_FaceFrameDataArr faceDataArr = new Venus2.VN2_FaceFrameDataArr();

            VenusUtils.detectFacesV2(models, faceDataArr,
                    bitmap.getWidth(), bitmap.getHeight(), srcRawData);

            // 释放资源
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }

            if (faceDataArr != null
                    && faceDataArr.facesNum > 0
                    && faceDataArr.facesArr != null
                    && faceDataArr.facesArr.length != 0
                    && faceDataArr.facesArr[0] != null
                    && faceDataArr.facesArr[0].facePoints.length != 0) {
                return faceDataArr.facesArr[0];
            }
        }

        return null;
    }

    /**
     * detect face (highRes)
     */
    public static Venus2.VN2_FaceFrameDataArr detectFaces278(String[] models, Bitmap bitmap) {
        // Recycles the passed bitmap like detectFaces, and returns the array only when its first
        // face has points.
        if (bitmap == null || models == null) {
            return null;
        }

        byte[] srcRawData = BitmapUtils.toBytes(bitmap);
        Venus2.VN2_FaceFrameDataArr faceDataArr = new Venus2.VN2_FaceFrameDataArr();

        VenusUtils.detectFacesV2(models, faceDataArr,
                bitmap.getWidth(), bitmap.getHeight(), srcRawData);

        // 释放资源
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        if (faceDataArr != null
                && faceDataArr.facesNum > 0
                && faceDataArr.facesArr != null
                && faceDataArr.facesArr.length != 0
                && faceDataArr.facesArr[0] != null
                && faceDataArr.facesArr[0].facePoints.length != 0) {
            return faceDataArr;
        }
        return null;
    }

    public static String getLandmarkDir() {
        return landmarkDir;
    }

    /**
     * No validation is done; a null or empty value turns off the template path in saveLandmarks.
     */
    public static void setLandmarkDir(String landmarkDir) {
        VenusFaceDetectUtils.landmarkDir = landmarkDir;
    }

    /**
     * Returns an empty string for an empty path, otherwise the name from UrlStringUtils.toFileName with
     * ".landmark" appended.
     */
    public static String buildLandmarkFileName(String path) {
        if (!TextUtils.isEmpty(path)) {
            return UrlStringUtils.toFileName(path) + ".landmark";
        }
        return "";
    }

    public static String getLandmarkPath(String filePath) {
        // Builds a path in the image's own directory: for an image at /a/b/c.jpg, the file is /a/b
        // plus the name from buildLandmarkFileName. Returns an empty string for an empty path or
        // any exception.
        try {
            String landmarkFileName = buildLandmarkFileName(filePath);
            if (!TextUtils.isEmpty(filePath)) {
                // 图片原路径所处目录
                final File file = new File(filePath);
                // For a bare file name getParent is null, and File then resolves the landmark name
                // against the working directory.
                File landmarkFile = new File(file.getParent(), landmarkFileName);
                return landmarkFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 将归一化的人脸框按图片尺寸缩放（原地修改）
     */
    public static float[] scaleBox(int srcWidth, int srcHeight, float[] box) {
        // Returns null for a box that is not exactly four floats, leaving it unscaled.
        if (box.length != 4) {
            return null;
        }

        // Indices 0 and 2 are x values scaled by width, and 1 and 3 are y values scaled by height;
        // the caller's array is changed.
        box[0] = box[0] * srcWidth;
        box[1] = box[1] * srcHeight;

        box[2] = box[2] * srcWidth;
        box[3] = box[3] * srcHeight;
        return box;
    }

    /**
     * Scales interleaved x,y pairs in place: {0.5, 0.5, 0.1, 0.2} on 1000x500 becomes {500, 250,
     * 100, 100}. With an odd length the last float is left as it is, since pointCount rounds down;
     * 5 floats give 2 pairs and index 4 is untouched.
     */
    public static float[] scalePoints(int srcWidth, int srcHeight, float[] points) {
        int length = points.length;
        int pointCount = length / 2;
        for (int i = 0; i < pointCount; i++) {
            if (2 * i < length) {
                points[2 * i] = points[2 * i] * srcWidth;
            }
            if (1 + 2 * i < length) {
                points[1 + 2 * i] = points[1 + 2 * i] * srcHeight;
            }
        }
        return points;
    }
}
