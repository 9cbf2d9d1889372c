package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The moments part of the stand-in server outside WUP, with its data in moments.json (next to the
 * catalogue): the share sheet's short links ({@code index.php?r=web/createShortLink&type=&af_dp=}:
 * one code per type and content, answered as {@code {code, data: {url, share_text}}}; the short URL
 * {@code /s/<code>} redirects to the moment's video, or to the content when it is a URL), and the
 * promo short-video channel's feed ({@code GET /agw/zcomm/referralfeed/v1/feedlist?nextid=&topid=}:
 * the "channel" videos, {@link #CHANNEL_PAGE} a page, the video topid first on the first page,
 * nextid -1 at the end; {@code /feed?id=} one video, code -404 when unknown). Channel replies carry
 * code 1 on success. The media the moments name ({@code /media/<name>.mp4}, {@code .jpg} or
 * {@code .png}) are made with the host's ffmpeg when first asked for (a colour of the name's own
 * hash, a 3-second 360x640 clip with a tone, or one frame) and kept; 404 without ffmpeg.
 */
final class MomentLinks {

    static final int CHANNEL_PAGE = 6;

    private final JsonObject data;
    private final WupMoments moments;
    private final Map<String, String> shortLinks = new ConcurrentHashMap<>();
    private final Map<String, byte[]> media = new ConcurrentHashMap<>();

    MomentLinks(File file, WupMoments moments) throws IOException {
        this.moments = moments;
        if (file.exists()) {
            try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                data = JsonParser.parseReader(r).getAsJsonObject();
            }
        } else {
            data = new JsonObject();
        }
        if (data.has("languages")) {
            moments.languages = data.getAsJsonArray("languages");
        }
    }

    /** The promo entries the home feed carries. */
    static JsonArray operAds(File file) throws IOException {
        if (!file.exists()) {
            return new JsonArray();
        }
        try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
            return o.has("operAds") ? o.getAsJsonArray("operAds") : new JsonArray();
        }
    }

    /** web/createShortLink: the same type and content keep their code. */
    JsonObject shortLink(Map<String, String> q, String base) {
        JsonObject out = new JsonObject();
        String content = q.getOrDefault("af_dp", "");
        if (content.isEmpty()) {
            out.addProperty("code", -400);
            out.addProperty("msg", "no af_dp");
            return out;
        }
        String key = q.getOrDefault("type", "0") + ":" + content;
        String code = Integer.toString(Math.abs(key.hashCode()), 36);
        shortLinks.put(code, content);
        JsonObject link = new JsonObject();
        link.addProperty("url", base + "/s/" + code);
        link.addProperty("share_text", "Watch this video on VFly");
        out.addProperty("code", 0);
        out.addProperty("msg", "ok");
        out.add("data", link);
        return out;
    }

    /** Answers the short-link redirects and the channel calls; false for any other path. */
    boolean handles(HttpExchange ex, Map<String, String> q, String base) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/s/")) {
            String content = shortLinks.get(path.substring(3));
            if (content == null) {
                send(ex, 404, error(-404, "no such link"));
                return true;
            }
            String target = content.matches("\\d+") ? moments.videoUrlOf(Long.parseLong(content)) : content;
            if (target != null && target.startsWith("/")) {
                target = base + target;
            }
            if (target == null) {
                send(ex, 404, error(-404, "no such video"));
                return true;
            }
            ex.getResponseHeaders().set("Location", target);
            ex.sendResponseHeaders(302, -1);
            ex.close();
            return true;
        }
        if (path.startsWith("/media/")) {
            byte[] bytes = media(path.substring(7));
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".mp4") ? "video/mp4"
                    : path.endsWith(".png") ? "image/png" : "image/jpeg");
            ex.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                if (bytes != null) {
                    os.write(bytes);
                }
            }
            return true;
        }
        if (path.endsWith("/agw/zcomm/referralfeed/v1/feedlist")) {
            send(ex, 200, feedList(q, base));
            return true;
        }
        if (path.endsWith("/agw/zcomm/referralfeed/v1/feed")) {
            JsonObject video = video(longOf(q.get("id")), base);
            JsonObject out = video == null ? error(-404, "no such video") : error(1, "ok");
            if (video != null) {
                out.add("data", video);
            }
            send(ex, 200, out);
            return true;
        }
        return false;
    }

    /** The media file of this name, made by ffmpeg the first time; null for another kind of name or without ffmpeg. */
    private byte[] media(String name) {
        if (!name.matches("[A-Za-z0-9_-]+\\.(mp4|jpg|png)")) {
            return null;
        }
        byte[] known = media.get(name);
        if (known != null) {
            return known;
        }
        String colour = String.format("0x%06x", name.substring(0, name.lastIndexOf('.')).hashCode() & 0xffffff);
        java.util.List<String> cmd = new java.util.ArrayList<>(java.util.List.of("ffmpeg", "-y", "-loglevel", "error",
                "-f", "lavfi", "-i", "color=c=" + colour + ":s=360x640:r=15:d=3"));
        if (name.endsWith(".mp4")) {
            cmd.addAll(java.util.List.of("-f", "lavfi", "-i", "sine=frequency=330:duration=3",
                    "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest"));
        } else {
            cmd.addAll(java.util.List.of("-frames:v", "1"));
        }
        try {
            File file = File.createTempFile("media", name.substring(name.lastIndexOf('.')));
            cmd.add(file.getAbsolutePath());
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            boolean done = p.waitFor(60, java.util.concurrent.TimeUnit.SECONDS);
            byte[] bytes = done && p.exitValue() == 0 ? Files.readAllBytes(file.toPath()) : null;
            file.delete();
            if (bytes != null) {
                media.put(name, bytes);
            }
            return bytes;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private JsonObject feedList(Map<String, String> q, String base) {
        JsonArray channel = data.has("channel") ? data.getAsJsonArray("channel") : new JsonArray();
        long topId = longOf(q.get("topid"));
        int start = (int) Math.max(0, longOf(q.get("nextid")));
        JsonArray ordered = new JsonArray();
        if (topId > 0) {
            JsonObject top = video(topId, base);
            if (top != null) {
                ordered.add(top);
            }
        }
        for (JsonElement e : channel) {
            if (e.getAsJsonObject().get("id").getAsLong() != topId || topId <= 0) {
                ordered.add(withUrls(e.getAsJsonObject(), base));
            }
        }
        JsonArray list = new JsonArray();
        int end = Math.min(ordered.size(), start + CHANNEL_PAGE);
        for (int i = start; i < end; i++) {
            list.add(ordered.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("nextid", end < ordered.size() ? end : -1);
        JsonObject out = error(1, "ok");
        out.add("data", page);
        return out;
    }

    private JsonObject video(long id, String base) {
        JsonArray channel = data.has("channel") ? data.getAsJsonArray("channel") : new JsonArray();
        for (JsonElement e : channel) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return withUrls(e.getAsJsonObject(), base);
            }
        }
        return null;
    }

    private static JsonObject withUrls(JsonObject v, String base) {
        JsonObject out = v.deepCopy();
        for (String key : new String[]{"videoUrl", "coverUrl"}) {
            if (out.has(key) && out.get(key).getAsString().startsWith("/")) {
                out.addProperty(key, base + out.get(key).getAsString());
            }
        }
        return out;
    }

    private static long longOf(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
