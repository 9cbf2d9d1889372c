/*
 * Shares one lenient Gson that writes characters such as '<' and '&' without HTML escaping, and
 * wraps it in parsing and serializing helpers. Only fromJsonSafe and fromJsonClass catch
 * JsonSyntaxException and return null; the other parsers let Gson's exceptions through.
 */
package app.media.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.Reader;
import java.lang.reflect.Type;

public class GsonUtils {
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setLenient().create();

    /**
     * Gson also returns null for null or empty json, so a null result does not by itself mean a
     * syntax error.
     */
    public static <T> T fromJsonSafe(Gson gson, String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJsonReader(Reader in, Type t) {
        return GSON.fromJson(in, t);
    }

    public static <T> T fromJsonClass(String json, Class<T> clazz) {
        return fromJsonSafe(GSON, json, clazz);
    }

    public static <T> T fromJsonType(String json, Type t) {
        return GSON.fromJson(json, t);
    }

    public static String toJson(Gson gson, Object obj) {
        return gson.toJson(obj);
    }

    public static String toJsonDefault(Object obj) {
        return toJson(GSON, obj);
    }

    /**
     * The clips' time ranges as the effect engine's range parameter: a JSON array of
     * [startTime, endTime] pairs in ms, in list order ("[]" for none).
     */
    public static String buildTimeRanges(java.util.List<com.yy.bi.videoeditor.pojo.uiinfo.VideoEffectConfig> videos) {
        java.util.List<long[]> ranges = new java.util.ArrayList<>();
        if (videos != null) {
            for (com.yy.bi.videoeditor.pojo.uiinfo.VideoEffectConfig v : videos) {
                // Each long[] becomes an inner JSON array: clips spanning 0–1500 and 1500–3000
                // give "[[0,1500],[1500,3000]]".
                ranges.add(new long[]{v.startTime, v.endTime});
            }
        }
        return GSON.toJson(ranges);
    }
}
