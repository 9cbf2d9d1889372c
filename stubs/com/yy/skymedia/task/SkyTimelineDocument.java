package com.yy.skymedia.task;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yy.skymedia.SkyAudioStream;
import com.yy.skymedia.SkyResource;
import com.yy.skymedia.SkyVideoStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the parts of the maker's media engine (libskycore) that the engine stand-in
 * (stubs/native/skycore.c) hands to Java: probing a media file's streams with the host's ffprobe
 * (SkyResource), reading the timeline document that SkyTimeline.saveToJson writes (width, height,
 * frameRate and tracks of clips, in the engine stand-in's own shape) back for loadFromJson, and the
 * JSON of an effect's parameters. Called from the native code only.
 */
public final class SkyTimelineDocument {
    private static final Map<String, Object[]> PROBED = new HashMap<>();

    private SkyTimelineDocument() {
    }

    /** The first video and audio stream of path (either null when absent); marks still images static. */
    public static Object[] streams(Object resource, String path) {
        Object[] probed = probe(path);
        if (resource instanceof SkyResource) {
            ((SkyResource) resource).mIsStatic = Boolean.TRUE.equals(probed[2]);
        }
        return new Object[]{probed[0], probed[1]};
    }

    private static synchronized Object[] probe(String path) {
        File file = path == null ? null : new File(path);
        String key = file == null ? "" : file.getAbsolutePath() + ":" + file.lastModified() + ":" + file.length();
        Object[] known = PROBED.get(key);
        if (known != null) {
            return known;
        }
        SkyVideoStream video = null;
        SkyAudioStream audio = null;
        boolean still = false;
        if (file != null && file.isFile()) {
            for (Map<String, String> s : ffprobe(file.getAbsolutePath())) {
                if ("video".equals(s.get("codec_type")) && video == null) {
                    video = new SkyVideoStream();
                    video.streamIndex = intOf(s.get("index"));
                    video.width = intOf(s.get("width"));
                    video.height = intOf(s.get("height"));
                    video.frameRate = rate(s.get("avg_frame_rate"));
                    video.duration = number(s.get("duration"), number(s.get("format_duration"), 0));
                    still = video.duration <= 0 || "image2".equals(s.get("format_name"))
                            || s.getOrDefault("format_name", "").endsWith("_pipe");
                    if (still) video.duration = 0;
                } else if ("audio".equals(s.get("codec_type")) && audio == null) {
                    audio = new SkyAudioStream();
                    audio.streamIndex = intOf(s.get("index"));
                    audio.sampleRate = intOf(s.get("sample_rate"));
                    audio.channelCount = intOf(s.get("channels"));
                    audio.duration = number(s.get("duration"), number(s.get("format_duration"), 0));
                }
            }
        }
        Object[] result = {video, audio, still};
        PROBED.put(key, result);
        return result;
    }

    /** One map a stream, with the container's format_name and format_duration added. */
    private static List<Map<String, String>> ffprobe(String path) {
        List<Map<String, String>> streams = new ArrayList<>();
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "stream=index,codec_type,width,height,avg_frame_rate,duration,sample_rate,channels:format=format_name,duration",
                    "-of", "compact", path).redirectErrorStream(true).start();
            Map<String, String> format = new HashMap<>();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) {
                    Map<String, String> fields = new HashMap<>();
                    String[] parts = line.split("\\|");
                    for (int i = 1; i < parts.length; i++) {
                        int eq = parts[i].indexOf('=');
                        if (eq > 0) fields.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
                    }
                    if (parts[0].equals("stream")) streams.add(fields);
                    else if (parts[0].equals("format")) format = fields;
                }
            }
            p.waitFor();
            for (Map<String, String> s : streams) {
                s.put("format_name", format.getOrDefault("format_name", ""));
                s.put("format_duration", format.getOrDefault("duration", ""));
            }
        } catch (Exception e) {
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
        }
        return streams;
    }

    /**
     * The records of a timeline document for the native loader: {"video", w, h, fps}, then per
     * track {"track", type, name, hidden, mute} followed by its {"clip", path, trimBegin, trimEnd,
     * start, speed, volume, name}. A relative clip path is taken under the first of paths.
     */
    public static String[][] parse(String json, String[] paths) {
        JsonObject doc = JsonParser.parseString(json).getAsJsonObject();
        File base = paths != null && paths.length > 0 && paths[0] != null ? new File(paths[0]) : null;
        List<String[]> records = new ArrayList<>();
        records.add(new String[]{"video", str(doc, "width", "720"), str(doc, "height", "1280"), str(doc, "frameRate", "30")});
        JsonArray tracks = doc.has("tracks") ? doc.getAsJsonArray("tracks") : new JsonArray();
        for (JsonElement te : tracks) {
            JsonObject t = te.getAsJsonObject();
            records.add(new String[]{"track", str(t, "type", "video"), str(t, "name", ""), str(t, "hidden", "0"), str(t, "mute", "0")});
            JsonArray clips = t.has("clips") ? t.getAsJsonArray("clips") : new JsonArray();
            for (JsonElement ce : clips) {
                JsonObject c = ce.getAsJsonObject();
                String path = str(c, "path", "");
                if (!path.isEmpty() && !new File(path).isAbsolute() && base != null) {
                    path = new File(base, path).getAbsolutePath();
                }
                records.add(new String[]{"clip", path, str(c, "trimBegin", "0"), str(c, "trimEnd", "-1"),
                        str(c, "start", "0"), str(c, "speed", "1"), str(c, "volume", "1"), str(c, "name", "")});
            }
        }
        return records.toArray(new String[0][]);
    }

    public static String toJson(Object value) {
        return new Gson().toJson(value);
    }

    private static String str(JsonObject o, String key, String def) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }

    private static int intOf(String s) {
        return (int) number(s, 0);
    }

    private static double number(String s, double def) {
        try {
            return s == null || s.isEmpty() || s.equals("N/A") ? def : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static double rate(String s) {
        if (s == null || !s.contains("/")) return number(s, 0);
        double den = number(s.substring(s.indexOf('/') + 1), 0);
        return den == 0 ? 0 : number(s.substring(0, s.indexOf('/')), 0) / den;
    }
}
