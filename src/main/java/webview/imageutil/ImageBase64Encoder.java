/*
 * Turns image files on disk into Base64 strings, each wrapped in a JSON object with the keys
 * "thumbnail" and "localFileName". Both encoders follow the same steps. They read only the image
 * bounds, pick a sample size from them and decode the scaled bitmap. They then compress it to JPEG
 * or PNG in memory and Base64-encode the bytes. encodeImagesToJson runs encodeImage over a list
 * with a fixed 1280 by 720 target and joins the successful results into one JSON array string.
 */
package webview.imageutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

import app.editor.util.BitmapUtils;
import app.util4.FileUtil2;
import android.util.Base64;
import app.log.Logger;

public class ImageBase64Encoder {
    /**
     * 将图片转成Base64，并连同本地路径放入JSON返回
     */
    public static JSONObject encodeImage(String imgPath, int reqWidth, int reqHeight) {
        // A null or empty path, as judged by FileUtil2.isEmpty, returns null before any file is
        // touched.
        if (FileUtil2.isEmpty(imgPath)) {
            Logger.warn("handleImageToBase64", "[handleImageToBase64].imgPath is null");
            return null;
        }

        ByteArrayOutputStream baos = null;
        JSONObject rtnJson = null;
        Bitmap bitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // While inJustDecodeBounds is set, decodeFile allocates no pixels and returns null. It
            // only fills outWidth and outHeight, which the sample-size calculation needs.
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(imgPath, options);
            // This must be cleared before the second decode, or that decode would again return no
            // bitmap.
            options.inJustDecodeBounds = false;
            options.inSampleSize = BitmapUtils.calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);

            Logger.info("handleImageToBase64", "[handleImageToBase64].Img origin  w=" + options.outWidth + ",h=" + options.outHeight + ",reqw=" + reqWidth + ",reqh=" + reqHeight + ",simple=" + options.inSampleSize);
            baos = new ByteArrayOutputStream();
            // Decode scaled down by a power of two while staying at least the requested size.
            bitmap = BitmapFactory.decodeFile(imgPath, options);

            String suffix = null;
            // The suffix is everything after the last dot. With no dot, index becomes 0 and the
            // whole path is the suffix. A path ending in a dot makes index equal to the length, so
            // suffix stays null.
            final int index = imgPath.lastIndexOf(".") + 1;
            if (index < imgPath.length()) {
                suffix = imgPath.substring(index, imgPath.length());
            }

            // Example: "/sdcard/a.JPG" gives "JPG", which matches ignoring case and compresses as
            // JPEG at quality 80. Any other suffix goes to PNG, which is lossless and ignores the
            // quality value.
            if (!FileUtil2.isEmpty(suffix) && (suffix.equalsIgnoreCase("jpg") || suffix.equalsIgnoreCase("jpeg"))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
            }

            // Flag 2 is Base64.NO_WRAP, so the string has no line breaks.
            String base64Img = Base64.encodeToString(baos.toByteArray(), 2);
            Logger.info("handleImageToBase64", "[handleImageToBase64].Img now w=" + options.outWidth + ",h=" + options.outHeight + ",inSampleSize=" + options.inSampleSize + ",base64Img.size=" + base64Img.length() + ",base64Img=" + base64Img.substring(0, 50));
            rtnJson = new JSONObject();

            rtnJson.put("thumbnail", base64Img);
            rtnJson.put("localFileName", imgPath);

            baos.close();
            bitmap.recycle();
        } catch (Throwable et) {
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    Logger.error("handleImageToBase64", "[handleImageToBase64].IOException=", e);
                }
            }
            if (bitmap != null) {
                bitmap.recycle();
            }

            Logger.error("handleImageToBase64", "[handleImageToBase64].e=" + et + ",imgs=" + imgPath, et);
        }

        return rtnJson;
    }

    public static String encodeImagesToJson(String[] imgList) {
        // Null or empty input, or a list in which every image fails, yields the empty string.
        if (imgList != null && imgList.length > 0) {

            JSONArray jsonArray = new JSONArray();
            for (int i =0; i < imgList.length; i++) {
                String imgPath = imgList[i];
                // Failed images are dropped, so three paths with one unreadable file give a
                // two-entry array.
                JSONObject rtnJson = encodeImage(imgPath, 1280, 720);
                if (rtnJson != null) {
                    jsonArray.put(rtnJson);
                }
            }

            if (jsonArray.length() > 0) {
                Logger.info("handleImageToBase64JsonStr", "[handleImageToBase64JsonStr].imgSizes=" + jsonArray.length());
                return jsonArray.toString();
            }
        }
        return "";
    }

    /**
     * 根据图片大小计算采样率，把缩略图转成Base64，并连同本地路径放入JSON返回
     */
    public static JSONObject encodeThumbnail(String imgPath) {
        if (FileUtil2.isEmpty(imgPath)) {
            Logger.warn("handleImgThumbnailToBase64", "[ReturnBase64ImgToWeb].imgPath is null");
            return null;
        }

        ByteArrayOutputStream baos = null;
        JSONObject rtnJson = null;
        Bitmap bitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(imgPath, options);
            options.inJustDecodeBounds = false;

            Logger.info("handleImgThumbnailToBase64", "[ReturnBase64ImgToWeb].Img origin  w=" + options.outWidth + ",h=" + options.outHeight);

            // The sample size is the smaller of width/512 and height/512, at least 1. For
            // 4000x3000 this gives 7 and 5, so 5. The decoder rounds that down to the power of two
            // 4 and returns about 1000x750. Under 512 pixels on either side, the image decodes at
            // full size.
            final int sampleWidth = options.outWidth / 512;
            final int sampleHeight = options.outHeight / 512;
            int simple = sampleWidth < sampleHeight ? sampleWidth : sampleHeight;
            options.inSampleSize = simple > 0 ? simple : 1;

            baos = new ByteArrayOutputStream();
            bitmap = BitmapFactory.decodeFile(imgPath, options);
            // Paths ending in jpg or jpeg compress as JPEG at quality 100, all others as PNG.
            if (imgPath.endsWith("jpg") || imgPath.endsWith("jpeg")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            }

            String base64Img = Base64.encodeToString(baos.toByteArray(), 2);
            Logger.info("handleImgThumbnailToBase64", "[ReturnBase64ImgToWeb].Img now w=" + options.outWidth + ",h=" + options.outHeight + ",inSampleSize=" + options.inSampleSize + ",base64Img.size=" + base64Img.length() + ",base64Img=" + base64Img.substring(0, 50));
            rtnJson = new JSONObject();

            rtnJson.put("thumbnail", base64Img);
            rtnJson.put("localFileName", imgPath);

            baos.close();
            bitmap.recycle();
        } catch (Throwable et) {
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    Logger.error("handleThumbnailRetToWeb", "[handleThumbnailRetToWeb].IOException=", e);
                }
            }
            if (bitmap != null) {
                bitmap.recycle();
            }

            Logger.error("handleThumbnailRetToWeb", "[handleThumbnailRetToWeb].e=" + et + ",imgs=" + imgPath, et);
        }

        return rtnJson;
    }
}
