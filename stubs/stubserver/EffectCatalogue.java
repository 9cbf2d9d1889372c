package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the app's effect server (the effect catalogue host that effect.remote.EffectRepository
 * names with a placeholder address; the app reaches it under {@code <server>/effects/} when the setting
 * vfly.server.url is set). It keeps the effect lists of effects.json ("lists": list path → its
 * categories, each with "extendJson" and "icons", or "emoticons" for the game list) and answers from them:
 * <ul>
 * <li>{@code GET /effects/<list path>?channel&version&os&model} (e.g. effect/brush, decal/common,
 * expression/common): code 0 with the categories of that list whose items the asking
 * app version can run (an item's "minVersion", compared part by part with the "version" asked); each
 * item gets the URL and md5 of its package; an unknown list answers HTTP 404;</li>
 * <li>{@code GET /effects/zip?id=N}: the package of item N as a zip of its "files" (text files, in which
 * the text {@code {server}} is this server's base URL; a ".png" file is given in base64);</li>
 * <li>{@code GET /effects/web/NAME}: the web page "pages"/NAME (HTML) of the file, {@code {server}}
 * filled in likewise.</li>
 * </ul>
 */
public final class EffectCatalogue {

    private final JsonObject data;
    private final Map<Integer, JsonObject> items = new HashMap<>();
    private final Map<Integer, byte[]> zips = new ConcurrentHashMap<>();

    public EffectCatalogue(File file) throws IOException {
        if (!file.exists()) {
            data = new JsonObject();
            return;
        }
        try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        if (data.has("lists")) {
            for (Map.Entry<String, JsonElement> list : data.getAsJsonObject("lists").entrySet()) {
                for (JsonElement category : list.getValue().getAsJsonArray()) {
                    for (JsonElement item : category.getAsJsonObject().getAsJsonArray(itemsKey(category.getAsJsonObject()))) {
                        items.put(item.getAsJsonObject().get("id").getAsInt(), item.getAsJsonObject());
                    }
                }
            }
        }
    }

    /** Answers the request if its path is under /effects/; false otherwise. */
    public boolean handles(HttpExchange ex, String baseUrl) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith("/effects/")) {
            return false;
        }
        String name = path.substring("/effects/".length());
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (name.equals("zip")) {
            byte[] zip = packageOf(intOf(q.get("id")), baseUrl);
            send(ex, zip == null ? 404 : 200, "application/zip", zip == null ? new byte[0] : zip);
        } else if (name.startsWith("web/") && data.has("pages") && data.getAsJsonObject("pages").has(name.substring(4))) {
            String page = data.getAsJsonObject("pages").get(name.substring(4)).getAsString().replace("{server}", baseUrl);
            send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else if (data.has("lists") && data.getAsJsonObject("lists").has(name)) {
            JsonObject body = StubServer.reply(0, "ok");
            body.add("data", categories(name, q.getOrDefault("version", ""), baseUrl));
            send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "application/json; charset=utf-8",
                    new Gson().toJson(StubServer.reply(-404, "no effect list " + name)).getBytes(StandardCharsets.UTF_8));
        }
        return true;
    }

    private JsonArray categories(String list, String version, String baseUrl) throws IOException {
        JsonArray answer = new JsonArray();
        for (JsonElement stored : data.getAsJsonObject("lists").getAsJsonArray(list)) {
            JsonObject category = stored.getAsJsonObject().deepCopy();
            JsonArray icons = new JsonArray();
            String key = itemsKey(category);
            for (JsonElement element : category.getAsJsonArray(key)) {
                JsonObject item = element.getAsJsonObject();
                if (item.has("minVersion") && compareVersions(version, item.get("minVersion").getAsString()) < 0) {
                    continue;
                }
                int id = item.get("id").getAsInt();
                item.remove("files");
                item.remove("minVersion");
                item.addProperty("url", baseUrl + "/effects/zip?id=" + id);
                item.addProperty("md5", StubServer.md5Hex(packageOf(id, baseUrl)));
                icons.add(item);
            }
            category.add(key, icons);
            answer.add(category);
        }
        return answer;
    }

    /** Effect and sticker lists hold their items as "icons", the game list (expression/common) as "emoticons". */
    private static String itemsKey(JsonObject category) {
        return category.has("emoticons") ? "emoticons" : "icons";
    }

    private byte[] packageOf(int id, String baseUrl) throws IOException {
        JsonObject item = items.get(id);
        if (item == null || !item.has("files")) {
            return null;
        }
        byte[] cached = zips.get(id);
        if (cached != null) {
            return cached;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, JsonElement> file : item.getAsJsonObject("files").entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                JsonElement content = file.getValue();
                String text = content.isJsonPrimitive() ? content.getAsString() : new Gson().toJson(content);
                zip.write(file.getKey().endsWith(".png") ? Base64.getDecoder().decode(text)
                        : text.replace("{server}", baseUrl).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        zips.put(id, bytes.toByteArray());
        return bytes.toByteArray();
    }

    /** Compares dotted versions part by part ("1.10" is above "1.9"); a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int difference = intOf(i < left.length ? left[i] : "0") - intOf(i < right.length ? right[i] : "0");
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static int intOf(String text) {
        try {
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
