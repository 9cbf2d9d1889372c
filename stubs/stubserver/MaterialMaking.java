package stubserver;

import static stubserver.StubServer.str;
import static stubserver.StubServer.reply;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The template-making calls of the app's server (part of the PHP API host StubServer stands in for):
 * <ul>
 * <li>{@code r=vfly/templateZip&bi_id}: the template's resource zip, built from its "files" (name to
 * text, or a picture as "base64,<bytes>") and, when its video_input names a videoPath, a background clip of that name made with the
 * host's ffmpeg (a plain colour with a tone, video_output's size, "duration" seconds); the catalogue's
 * templates get their video_source pointed here when the server starts;</li>
 * <li>{@code r=vfly/RecommendMaterial&bi_id}: the other templates of the same category ("cate_type");</li>
 * <li>{@code r=vfly/getFontByName&font_names=a,b}: one entry per name, in order, with code 0 and the
 * URL of {@code r=vfly/fontFile&name} for a font of material-making.json's "fonts" (name to a font file on
 * the host), code -1 for any other; {@code r=vfly/fontFile} serves the file;</li>
 * <li>{@code r=ai/getAiExtConf}: material-making.json's "aiExtConf";</li>
 * <li>{@code r=vfly/getWaterFile}: the watermark pack (material-making.json's "water": name and the
 * "files" of a zip served by {@code r=vfly/waterZip}, with its md5);</li>
 * <li>the signed reports {@code r=index/LogMakeMaterial}, {@code index/materialMakeDetail},
 * {@code index/sourceDownload} and {@code index/ReportShareMaterial}: the sign must be the md5 of
 * "route:ROUTE&call_from:OS&content:" + the signed fields (OS from the dw-os header); a good one is
 * kept ({@link #reports()}), a bad one answered -403;</li>
 * <li>the server AI processing of inputs: {@code r=ai/uppercase&data&timestamp&sign} (signed like the
 * reports, content the timestamp) starts a job on the text params of {@code data} (the input's
 * ServerInputCfg) and answers its token; the stand-in job writes the words in capitals;
 * {@code r=ai/query&token} answers the finished job as its result "text" (-404 for an unknown token).</li>
 * </ul>
 */
final class MaterialMaking {

    private final JsonArray templates;
    private final JsonObject data;
    private final Map<String, byte[]> zips = new ConcurrentHashMap<>();
    private final List<String> reports = new CopyOnWriteArrayList<>();
    /** The AI jobs by token: their result text. */
    private final Map<String, String> aiResults = new ConcurrentHashMap<>();

    MaterialMaking(JsonArray templates, File dataFile) throws IOException {
        this.templates = templates;
        if (dataFile.isFile()) {
            try (Reader r = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
                data = JsonParser.parseReader(r).getAsJsonObject();
            }
        } else {
            data = new JsonObject();
        }
    }

    /** Points each template that has resources at its zip on this server. */
    void serveFrom(String baseUrl) {
        for (JsonElement e : templates) {
            JsonObject t = e.getAsJsonObject();
            if (t.has("files")) {
                t.addProperty("video_source", baseUrl + "/index.php?r=vfly/templateZip&bi_id=" + str(t, "bi_id"));
            }
        }
    }

    /** The signed reports received, as "route bi_id field=value…" lines, in order. */
    List<String> reports() {
        return reports;
    }

    /** Answers one of this class's routes (lower case), or returns null when the route is not one. */
    Object handle(String route, Map<String, String> q, String os, String baseUrl) throws IOException {
        switch (route) {
            case "vfly/templatezip":
                JsonObject t = template(q.get("bi_id"));
                return t == null || !t.has("files") ? null : zips.computeIfAbsent(str(t, "bi_id"), k -> templateZip(t));
            case "vfly/recommendmaterial":
                return recommended(q.get("bi_id"));
            case "vfly/getfontbyname":
                return fonts(q.getOrDefault("font_names", ""), baseUrl);
            case "vfly/fontfile":
                String path = fontPath(q.get("name"));
                return path == null || !new File(path).isFile() ? null : Files.readAllBytes(new File(path).toPath());
            case "ai/getaiextconf":
                return ok(data.has("aiExtConf") ? data.get("aiExtConf") : new JsonObject());
            case "vfly/getwaterfile":
                return water(baseUrl);
            case "vfly/waterzip":
                return data.has("water") ? zip(data.getAsJsonObject("water").getAsJsonObject("files"), null, null) : null;
            case "index/logmakematerial":
                return signed(route, "index/LogMakeMaterial", q, os, "is_success", q.get("bi_id") + q.get("timestamp"));
            case "index/materialmakedetail":
                return signed(route, "index/materialMakeDetail", q, os, "type", q.get("bi_id") + q.get("timestamp") + q.get("duration"));
            case "index/sourcedownload":
                return signed(route, "index/sourceDownload", q, os, "type", q.get("bi_id") + q.get("timestamp") + q.get("duration"));
            case "index/reportsharematerial":
                return signed(route, "index/ReportShareMaterial", q, os, "channel", q.get("bi_id") + q.get("timestamp") + q.get("channel"));
            case "ai/uppercase":
                return aiJob(route, q, os);
            case "ai/query":
                return aiResult(q.get("token"));
            default:
                return null;
        }
    }

    /**
     * The server's AI job (signed like the reports), here one that writes the words it is given in
     * capitals: the text params of the request's data are joined and kept under a new token as the
     * result named "text".
     */
    private JsonObject aiJob(String route, Map<String, String> q, String os) {
        if (!StubServer.signedRight(route, os, q.getOrDefault("timestamp", ""), q.get("sign"))) {
            return reply(-403, "bad sign");
        }
        StringBuilder words = new StringBuilder();
        for (JsonElement p : JsonParser.parseString(q.getOrDefault("data", "{}")).getAsJsonObject().getAsJsonArray("params")) {
            if ("text".equalsIgnoreCase(str(p.getAsJsonObject(), "type"))) {
                words.append(words.length() > 0 ? " " : "").append(str(p.getAsJsonObject(), "content"));
            }
        }
        String token = "ai" + (aiResults.size() + 1);
        aiResults.put(token, words.toString().toUpperCase(Locale.ROOT));
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        return ok(data);
    }

    /** The finished job of a token as its result params; -404 for an unknown token. */
    private JsonObject aiResult(String token) {
        String text = token == null ? null : aiResults.get(token);
        if (text == null) {
            return reply(-404, "no such job");
        }
        JsonObject param = new JsonObject();
        param.addProperty("make_code", 1);
        param.addProperty("name", "text");
        param.addProperty("value", text);
        JsonArray params = new JsonArray();
        params.add(param);
        JsonObject result = new JsonObject();
        result.add("params", params);
        JsonObject data = new JsonObject();
        data.addProperty("next_check", 0);
        data.add("make_result", result);
        return ok(data);
    }

    private JsonObject signed(String route, String signedRoute, Map<String, String> q, String os, String field, String content) {
        if (!StubServer.signedRight(signedRoute, os, content, q.get("sign"))) {
            return reply(-403, "bad sign");
        }
        reports.add(route + " " + q.get("bi_id") + " " + field + "=" + q.get(field));
        return reply(1, "ok");
    }

    private JsonObject recommended(String biId) {
        JsonObject self = template(biId);
        JsonArray list = new JsonArray();
        for (JsonElement e : templates) {
            JsonObject t = e.getAsJsonObject();
            if (self != null && t != self && str(t, "cate_type").equals(str(self, "cate_type"))) {
                list.add(t);
            }
        }
        return ok(list);
    }

    private JsonObject fonts(String names, String baseUrl) {
        JsonArray list = new JsonArray();
        for (String name : names.split(",")) {
            if (name.trim().isEmpty()) {
                continue;
            }
            JsonObject font = new JsonObject();
            font.addProperty("fontName", name.trim());
            String path = fontPath(name.trim());
            if (path != null && new File(path).isFile()) {
                font.addProperty("code", 0);
                font.addProperty("fontPath", baseUrl + "/index.php?r=vfly/fontFile&name=" + URLEncoder.encode(name.trim(), StandardCharsets.UTF_8));
            } else {
                font.addProperty("code", -1);
            }
            list.add(font);
        }
        return ok(list);
    }

    private String fontPath(String name) {
        JsonObject fonts = data.has("fonts") ? data.getAsJsonObject("fonts") : new JsonObject();
        return name != null && fonts.has(name) ? fonts.get(name).getAsString() : null;
    }

    private JsonObject water(String baseUrl) {
        if (!data.has("water")) {
            return reply(-404, "no watermark");
        }
        JsonObject w = data.getAsJsonObject("water");
        JsonObject out = new JsonObject();
        out.addProperty("name", str(w, "name"));
        out.addProperty("url", baseUrl + "/index.php?r=vfly/waterZip");
        out.addProperty("md5", StubServer.md5Hex(zip(w.getAsJsonObject("files"), null, null)));
        return ok(out);
    }

    private JsonObject template(String biId) {
        for (JsonElement e : templates) {
            JsonObject t = e.getAsJsonObject();
            if (biId != null && biId.equals(str(t, "bi_id"))) {
                return t;
            }
        }
        return null;
    }

    private byte[] templateZip(JsonObject t) {
        JsonObject input = t.has("video_input") ? t.getAsJsonObject("video_input") : new JsonObject();
        String videoName = str(input, "videoPath");
        byte[] video = videoName.isEmpty() ? null : backgroundVideo(t);
        return zip(t.getAsJsonObject("files"), videoName, video);
    }

    /** A clip of the template's output size and duration made by ffmpeg, or null without ffmpeg. */
    private static byte[] backgroundVideo(JsonObject t) {
        JsonObject out = t.has("video_output") ? t.getAsJsonObject("video_output") : new JsonObject();
        int width = out.has("width") ? out.get("width").getAsInt() : 320;
        int height = out.has("height") ? out.get("height").getAsInt() : 240;
        String seconds = t.has("duration") ? t.get("duration").getAsString() : "2";
        try {
            File file = File.createTempFile("template", ".mp4");
            List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-y", "-loglevel", "error",
                    "-f", "lavfi", "-i", "color=c=0x3366cc:s=" + width + "x" + height + ":r=15:d=" + seconds,
                    "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                    "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", file.getAbsolutePath()));
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            boolean done = p.waitFor(60, TimeUnit.SECONDS);
            byte[] bytes = done && p.exitValue() == 0 ? Files.readAllBytes(file.toPath()) : null;
            file.delete();
            return bytes;
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    /** A zip of the files (name to text, or to "base64," and its bytes) and one binary entry, with fixed times so its md5 stays the same. */
    private static byte[] zip(JsonObject files, String binaryName, byte[] binary) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            if (files != null) {
                for (Map.Entry<String, JsonElement> f : files.entrySet()) {
                    String text = f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : f.getValue().toString();
                    // A picture (a slot's mask) is given as "base64,<its bytes>".
                    put(zip, f.getKey(), text.startsWith("base64,") ? Base64.getDecoder().decode(text.substring(7))
                            : text.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (binary != null) {
                put(zip, binaryName, binary);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] content) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(0L);
        zip.putNextEntry(entry);
        zip.write(content);
        zip.closeEntry();
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject body = reply(1, "ok");
        body.add("data", data);
        return body;
    }
}
