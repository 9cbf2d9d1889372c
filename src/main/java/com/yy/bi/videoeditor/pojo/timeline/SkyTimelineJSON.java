/*
 * Carries a timeline as one raw JSON string rather than as parsed beans. Besides the JSON
 * factories, fromFilePath loads a file's text straight into the field without parsing it. It
 * relies on readAsString, which swallows read errors and returns null.
 */
package com.yy.bi.videoeditor.pojo.timeline;

import android.text.TextUtils;

import androidx.annotation.Keep;

import app.media.util.GsonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * 时间轴的json
 */
@Keep
public class SkyTimelineJSON implements Serializable {

    public String skyTimelineJSON;


    public static SkyTimelineJSON fromString(@NotNull String src) throws Exception {
        return GsonUtils.fromJsonClass(src, SkyTimelineJSON.class);
    }


    public static SkyTimelineJSON fromReader(@NotNull Reader src) throws Exception {
        return (SkyTimelineJSON) GsonUtils.fromJsonReader(src, SkyTimelineJSON.class);
    }


    public static SkyTimelineJSON fromFile(@NotNull File file) throws Exception {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file))) {
            return (SkyTimelineJSON) GsonUtils.fromJsonReader(reader, SkyTimelineJSON.class);
        }
    }

    public static SkyTimelineJSON fromFilePath(@NotNull String configPath) {
        // TextUtils.isEmpty is true for null as well as "", so both give null; a missing path or a
        // directory also gives null below.
        if (TextUtils.isEmpty(configPath)) return null;

        File timelineJsonFile = new File(configPath);
        if (!timelineJsonFile.exists() || !timelineJsonFile.isFile()) return null;

        SkyTimelineJSON timelineJSON = new SkyTimelineJSON();
        // If reading fails, readAsString returns null, so the result can still be an object whose
        // field is null.
        timelineJSON.skyTimelineJSON = readAsString(configPath);

        return timelineJSON;
    }

    public static String readAsString(String filePath) {
        File textFile = new File(filePath);
        try (BufferedReader br = new BufferedReader(new FileReader(textFile))) {
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                // readLine strips line terminators and nothing adds them back, so a file holding
                // "{" and "}" on two lines yields "{}".
                text.append(line);
            }
            return text.toString();
        } catch (Exception e) {
            // Any failure, including an unreadable file, is only printed; the method then falls
            // through to return null.
            e.printStackTrace();
        }
        return null;
    }

}
