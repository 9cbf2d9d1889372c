/*
 * Builds JSON strings with GsonUtils: a message listing requested filter images, each with
 * metadata read from a side file next to the image and face data from FaceDetectUtils, and a list
 * of lyric lines shifted by a time offset and optionally wrapped. Helpers read manifest meta-data
 * from the app's ApplicationInfo, which getFilterVersion uses with a fallback, and format the
 * current local time.
 */
package com.yy.bi.videoeditor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yy.bi.videoeditor.lrc.LyricParser;
import com.yy.bi.videoeditor.ui.bean.OfLrcInfo;

import app.jalvevan.JalveVan;
import media.editor.sdk.core.lyric.LyricInfo;
import app.media.util.GsonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.log.Logger;

public class OrangeFilterUtil {
    /**
     * Produces one filters entry per non-empty name in checkedFilters, in that order; a name whose
     * file is missing under path still gets an empty OFMessageImage, so positions stay aligned
     * with the request. The account name falls back to an empty string so name is never null in
     * the message.
     */
    public static String buildFilterMessageJson(String path, List<String> checkedFilters, List<String> imageNames) {
        OFMessage ofMessage = new OFMessage();
        String userName = JalveVan.getInstance().getUserInfo().getAccountName();
        if (userName == null) userName = "";
        ofMessage.name = userName;
        ofMessage.dateTime = currentDateTimeString();

        for (String requestImageName : checkedFilters) {
            if (requestImageName.length() <= 0) continue;

            OFMessageImage filterInfo = null;
            File requestImage = new File(path + File.separator + requestImageName);
            if (requestImage.exists()) {
                // Metadata for image x.png is looked up in x.png.exif in the same folder; its
                // lines are joined without separators and parsed as an OFMessageImage, and a
                // missing, unreadable or unparsable file leaves a default entry.
                File exifImage = new File(requestImage.getParent() + File.separator + requestImage.getName() + ".exif");
                if (exifImage.exists()) {
                    try (BufferedReader br = new BufferedReader(
                            new InputStreamReader(new FileInputStream(exifImage.getAbsolutePath())))) {
                        StringBuilder builder = new StringBuilder();
                        String thisLine = "";
                        while ((thisLine = br.readLine()) != null) {
                            builder.append(thisLine);
                        }

                        String content = builder.toString();
                        filterInfo = GsonUtils.fromJsonClass(content, OFMessageImage.class);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (filterInfo == null) filterInfo = new OFMessageImage();

                for (String imageName : imageNames) {
                    // Face detection runs only when imageNames lists the requested name or its
                    // .png/.jpg counterpart: for "a.png", both "a.jpg" and "a.png" match.
                    // Detection always reads the requested file itself, and a null result keeps
                    // the previous face value.
                    if (imageName.equals(requestImageName.replace(".png", ".jpg")) || imageName.equals(requestImageName.replace(".jpg", ".png"))) {
                        String face = FaceDetectUtils.getFaceInfoJson(String.format(Locale.US,"%s%s%s", path, File.separator, requestImageName));
                        if (face != null) {
                            filterInfo.face = face;
                        }
                    }
                }


                ofMessage.filters.add(filterInfo);

            } else {
                ofMessage.filters.add(new OFMessageImage());
            }
        }
        return GsonUtils.toJsonDefault(ofMessage);
    }

    /**
     * Returns null for a null context or name, when the app has no meta-data bundle, when the key
     * is absent, or when the package lookup fails, which is logged.
     */
    public static String getMetaDataString(@Nullable Context context, String metaDataName) {
        if (context == null) return null;
        if (metaDataName == null) return null;
        try {
            ApplicationInfo app = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            if (bundle != null)
                return bundle.getString(metaDataName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("OrangeFilterUtil", "getMetaData failed", e);
        }
        return null;
    }

    public static String currentDateTimeString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return format.format(date);
    }

    public static String getFilterVersion(@NonNull Context context) {
        String version = getMetaDataString(context, "ORANGE_FILTER_VERSION");
        if (TextUtils.isEmpty(version)) version = "0.0.0.0";
        return version;
    }


    /**
     * Times are shifted earlier by timeOffset, and a line whose end is not after its start gets an
     * open end of 99999999. Lines ending at or before the offset are dropped and a start before it
     * is clamped to 0: with timeOffset 5000, a 3000–4000 line is dropped and a 3000–8000 line
     * becomes 0–3000. lineWidth of 0 or less disables wrapping.
     */
    public static String lyricsToJson(@NonNull String lrc, int timeOffset, int lineWidth) {
        LyricInfo lyrics = LyricParser.INSTANCE.parseLyric(lrc);

        List<OfLrcInfo> lrcList = new ArrayList<>();
        for (LyricInfo.Line line : lyrics.getLines()) {
            OfLrcInfo lineInfo = new OfLrcInfo();

            lineInfo.start = line.getStartTime() - timeOffset;
            if (line.getEndTime() > line.getStartTime()) {
                lineInfo.finish = line.getEndTime() - timeOffset;
            } else {
                lineInfo.finish = 99999999L;
            }
            lineInfo.text = line.getText();

            if (lineWidth > 0) {
                lineInfo.text = wrapTextLines(lineInfo.text, lineWidth);
            }
            if (lineInfo.finish > 0) {
                if (lineInfo.start < 0) {
                    lineInfo.start = 0;
                }
                lrcList.add(lineInfo);
            }
        }

        return GsonUtils.toJsonDefault(lrcList);
    }

    /**
     * Drops existing newlines, then inserts a newline before a space or comma once the current
     * line has reached width - 2 characters; the space or comma itself starts the next line. With
     * width 10, "aaaaaaaa b" becomes "aaaaaaaa", a newline, then " b". Breaks happen only at
     * spaces and commas, so a long run without them is never split.
     */
    public static String wrapTextLines(String text, int width) {
        StringBuilder builder = new StringBuilder();

        String inText = text.replaceAll("\n", "");

        int count = 0;
        for (int i = 0; i < inText.length(); i++) {
            char character = inText.charAt(i);

            if (character == '\n') count = 0;

            if (character == ' ' || character == ',') {
                if (Math.abs(count - width) < 3 || count > width) {
                    builder.append("\n");
                    count = 0;
                }
            }

            count ++;
            builder.append(character);
        }

        return builder.toString();
    }

    /**
     * buildFilterMessageJson fills only name, dateTime and filters; the other fields keep these
     * defaults.
     */
    public static class OFMessage implements Serializable {
        public int id = 15;
        public String name = "";
        public String dateTime = "";
        public String meteorological = "";
        public String temperature = "";
        public String country = "";
        public String province = "";
        public String city = "";
        public String area = "";
        public String streets = "";

        public List<OFMessageImage> filters = new ArrayList<>();
    }

    /**
     * Entry for one requested image; apart from face, its fields come from the image's .exif side
     * file when that file exists and parses.
     */
    public static class OFMessageImage implements Serializable {
        public String type = "";
        public String res = "";
        public String dateTime = "";
        public String country = "";
        public String province = "";
        public String city = "";
        public String area = "";
        public String streets = "";
        public String face = ""; // JsonString
    }
}
