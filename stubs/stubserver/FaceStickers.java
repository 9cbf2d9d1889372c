package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the app's face sticker server (the emoji API host that app.uri2.ExpressionUrls names
 * with a placeholder address; the setting vfly.server.url points it here). It keeps the sticker types of
 * face-stickers.json ("stickerTypes": each with its id, name, tab icons and "emoticons", a sticker's
 * package being its "files", entry name to text) and answers:
 * <ul>
 * <li>{@code r=expression/common&channel&os&version}: code 0 with every type and its stickers, each
 * sticker with the URL and md5 of its package;</li>
 * <li>{@code r=expression/file&id=N}: sticker N's package as a zip of its files (HTTP 404 for a sticker
 * the data does not hold).</li>
 * </ul>
 */
public final class FaceStickers {
    private static final Map<StubServer, FaceStickers> BY_SERVER = new WeakHashMap<>();

    private final JsonArray types = new JsonArray();

    static synchronized FaceStickers of(StubServer server) {
        return BY_SERVER.computeIfAbsent(server, s -> new FaceStickers());
    }

    /** Reads the sticker types of the data file (a missing file gives none). */
    void load(File dataFile) throws IOException {
        if (!dataFile.isFile()) {
            return;
        }
        try (Reader r = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            types.addAll(JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("stickerTypes"));
        }
    }

    /** The sticker list: the types with their stickers, packages named by URL and md5. */
    JsonObject list(String baseUrl) throws IOException {
        JsonArray data = new JsonArray();
        for (JsonElement stored : types) {
            JsonObject type = stored.getAsJsonObject().deepCopy();
            for (JsonElement element : type.getAsJsonArray("emoticons")) {
                JsonObject sticker = element.getAsJsonObject();
                String id = sticker.get("id").getAsString();
                sticker.addProperty("url", baseUrl + "/index.php?r=expression/file&id=" + id);
                sticker.addProperty("md5", StubServer.md5Hex(zipOf(sticker)));
                sticker.remove("files");
            }
            data.add(type);
        }
        JsonObject body = StubServer.reply(0, "ok");
        body.add("data", data);
        return body;
    }

    /** Sticker id's package as a zip, or null for an id the data does not hold. */
    byte[] file(String id) throws IOException {
        for (JsonElement type : types) {
            for (JsonElement sticker : type.getAsJsonObject().getAsJsonArray("emoticons")) {
                if (sticker.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return zipOf(sticker.getAsJsonObject());
                }
            }
        }
        return null;
    }

    private static byte[] zipOf(JsonObject sticker) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, JsonElement> file : sticker.getAsJsonObject("files").entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                JsonElement content = file.getValue();
                String text = content.isJsonPrimitive() ? content.getAsString() : new Gson().toJson(content);
                zip.write(text.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
