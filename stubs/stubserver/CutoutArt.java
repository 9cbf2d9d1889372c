package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The art of the cut-out editor's backgrounds and stickers (the catalogue's "umakePictures") on the
 * stand-in server, from picture-art.json's "umakePictureArt" (per picture id: colour, width, height),
 * kept per {@link StubServer}:
 * <ul>
 * <li>{@link #withUrls}: a picture of r=umake/UmakePicSource with art names its files: a background's
 * bg_url and cover_url, a sticker's url;</li>
 * <li>{@code r=umake/umakePicFile&id=N[&size=cover]}: that picture as a PNG of its stored colour and size
 * (a cover is a quarter of it; 404 for a picture without art).</li>
 * </ul>
 */
public final class CutoutArt {
    private static final Map<StubServer, CutoutArt> BY_SERVER = new WeakHashMap<>();

    private final JsonObject art = new JsonObject();

    public static synchronized CutoutArt of(StubServer server) {
        return BY_SERVER.computeIfAbsent(server, s -> new CutoutArt());
    }

    /** Reads the data file (a missing file gives no art: the pictures keep their empty URLs). */
    void load(File dataFile) throws IOException {
        if (!dataFile.isFile()) {
            return;
        }
        try (Reader r = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            JsonObject data = JsonParser.parseReader(r).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("umakePictureArt").entrySet()) {
                art.add(e.getKey(), e.getValue());
            }
        }
    }

    /** The picture as the list answers it: a copy naming its files when it has art, else itself. */
    JsonObject withUrls(JsonObject picture, String baseUrl) {
        String id = StubServer.str(picture, "id");
        if (!art.has(id)) {
            return picture;
        }
        JsonObject copy = picture.deepCopy();
        String url = baseUrl + "/index.php?r=umake/umakePicFile&id=" + id;
        if ("sticker".equals(StubServer.str(picture, "data_type"))) {
            copy.addProperty("url", url);
        } else {
            copy.addProperty("bg_url", url);
            copy.addProperty("cover_url", url + "&size=cover");
        }
        return copy;
    }

    /** The picture's PNG, or null for a picture without art. */
    byte[] file(Map<String, String> q) throws IOException {
        String id = q.getOrDefault("id", "");
        if (!art.has(id)) {
            return null;
        }
        JsonObject spec = art.getAsJsonObject(id);
        int divisor = "cover".equals(q.get("size")) ? 4 : 1;
        int width = Math.max(1, spec.get("width").getAsInt() / divisor);
        int height = Math.max(1, spec.get("height").getAsInt() / divisor);
        return GalleryRoutes.solidPng(StubServer.str(spec, "color"), width, height);
    }
}
