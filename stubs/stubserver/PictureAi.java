package stubserver;

import static stubserver.StubServer.reply;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The picture half of the app's AI server (part of the PHP API host StubServer stands in for):
 * <ul>
 * <li>{@code r=index/uploadFile} and {@code r=index/uploadImg} (multipart POST, the file in the part
 * "upload"; signed: the md5 of "route:ROUTE&call_from:OS&content:TIMESTAMP"): keeps the file and
 * answers its URL ({@code r=index/aiFile&name});</li>
 * <li>{@code r=vfly/ugatit&data={"url":..}&style&timestamp&sign}: the picture AI job on an uploaded
 * picture; the stand-in job is a plain transform made with the host's ffmpeg (style "invert": the
 * picture's colours inverted, as a PNG); answers its token;</li>
 * <li>{@code r=vfly/queryUgatit&token}: the finished job, make_code 1 and the URL of its picture
 * (-404 for an unknown token); {@code r=index/aiFile&name} serves a kept or made picture.</li>
 * </ul>
 */
final class PictureAi {

    private static final Map<StubServer, PictureAi> BY_SERVER = new java.util.WeakHashMap<>();

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The jobs by token: the name of their result picture. */
    private final Map<String, String> jobs = new ConcurrentHashMap<>();

    static synchronized PictureAi of(StubServer server) {
        return BY_SERVER.computeIfAbsent(server, s -> new PictureAi());
    }

    /** Answers a route of this class: a JSON reply, the bytes of a file, or null (404). */
    Object handle(String route, Map<String, String> q, String contentType, byte[] body, String os, String baseUrl)
            throws IOException {
        switch (route) {
            case "index/uploadfile":
            case "index/uploadimg":
                return upload(route, q, contentType, body, os, baseUrl);
            case "vfly/ugatit":
                return make(q, os, baseUrl);
            case "vfly/queryugatit": {
                String name = q.get("token") == null ? null : jobs.get(q.get("token"));
                if (name == null) {
                    return reply(-404, "no such job");
                }
                JsonObject data = new JsonObject();
                data.addProperty("make_code", 1);
                data.addProperty("url", baseUrl + "/index.php?r=index/aiFile&name=" + name);
                JsonObject out = reply(1, "ok");
                out.add("data", data);
                return out;
            }
            case "index/aifile":
                return files.get(q.getOrDefault("name", ""));
            default:
                return null;
        }
    }

    private static boolean signed(String route, Map<String, String> q, String os) {
        return StubServer.signedRight(route, os, q.getOrDefault("timestamp", ""), q.get("sign"));
    }

    private JsonObject upload(String route, Map<String, String> q, String contentType, byte[] body, String os, String baseUrl) {
        if (!signed("index/uploadimg".equals(route) ? "index/uploadImg" : "index/uploadFile", q, os)) {
            return reply(-403, "bad sign");
        }
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return reply(-400, "no file part");
        }
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher file = Pattern.compile("name=\"upload\"; filename=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (file.find()) {
                String name = "up" + (files.size() + 1) + "_" + file.group(1).replaceAll("[^A-Za-z0-9._-]", "_");
                files.put(name, part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1));
                JsonObject data = new JsonObject();
                data.addProperty("url", baseUrl + "/index.php?r=index/aiFile&name=" + name);
                JsonObject out = reply(1, "ok");
                out.add("data", data);
                return out;
            }
        }
        return reply(-400, "no file part");
    }

    /** Starts the job on the uploaded picture the data's url names; the stand-in does it at once. */
    private JsonObject make(Map<String, String> q, String os, String baseUrl) throws IOException {
        if (!signed("vfly/ugatit", q, os)) {
            return reply(-403, "bad sign");
        }
        String url = JsonParser.parseString(q.getOrDefault("data", "{}")).getAsJsonObject().get("url").getAsString();
        String prefix = baseUrl + "/index.php?r=index/aiFile&name=";
        byte[] picture = url.startsWith(prefix) ? files.get(url.substring(prefix.length())) : null;
        if (picture == null) {
            return reply(-101, "no such picture");
        }
        if (!"invert".equals(q.get("style"))) {
            return reply(-102, "unknown style");
        }
        File in = File.createTempFile("ugatit", ".img");
        File out = new File(in.getPath() + ".png");
        try {
            Files.write(in.toPath(), picture);
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-i", in.getPath(), "-vf", "negate", out.getPath())
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (p.waitFor() != 0 || !out.isFile()) {
                return reply(-110, "make failed");
            }
            String token = "img" + (jobs.size() + 1);
            String name = token + ".png";
            files.put(name, Files.readAllBytes(out.toPath()));
            jobs.put(token, name);
            JsonObject data = new JsonObject();
            data.addProperty("token", token);
            JsonObject reply = reply(1, "ok");
            reply.add("data", data);
            return reply;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return reply(-110, "make interrupted");
        } finally {
            in.delete();
            out.delete();
        }
    }
}
