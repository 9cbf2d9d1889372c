package stubserver;

import static stubserver.StubServer.reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import javax.imageio.ImageIO;

/**
 * The online gallery's calls on the app's server (MisaVikInternal), from gallery.json, kept per
 * {@link StubServer}:
 * <ul>
 * <li>{@code r=vfly/getImgLibraryCate}: the image categories ("categories": type and name);</li>
 * <li>{@code r=vfly/getImgLibraryList&type&page&num}: the images of that category ("images" whose
 * "type" it is), paged by "page" (from 1) and "num", with totalCount and totalPageCount; each
 * image's thumb and url name the image route;</li>
 * <li>{@code r=vfly/imgLibraryFile&id=N}: that image as a PNG of its stored colour and size.</li>
 * </ul>
 */
public final class GalleryRoutes {
    private static final Map<StubServer, GalleryRoutes> BY_SERVER = new WeakHashMap<>();

    private final JsonArray categories = new JsonArray();
    private final List<JsonObject> images = new ArrayList<>();

    public static synchronized GalleryRoutes of(StubServer server) {
        return BY_SERVER.computeIfAbsent(server, s -> new GalleryRoutes());
    }

    /** Reads gallery.json (a missing file gives no categories and no images). */
    void load(File dataFile) throws IOException {
        if (!dataFile.isFile()) {
            return;
        }
        try (Reader r = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            JsonObject data = JsonParser.parseReader(r).getAsJsonObject();
            categories.addAll(data.getAsJsonArray("categories"));
            for (JsonElement e : data.getAsJsonArray("images")) {
                images.add(e.getAsJsonObject());
            }
        }
    }

    JsonObject categories() {
        JsonObject body = reply(0, "ok");
        body.add("data", categories.deepCopy());
        return body;
    }

    JsonObject imageList(Map<String, String> q, String baseUrl) {
        String type = q.getOrDefault("type", "");
        int page = Math.max(1, intOf(q.get("page"), 1));
        int num = Math.max(1, intOf(q.get("num"), 25));
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject image : images) {
            if (type.equals(StubServer.str(image, "type"))) {
                all.add(image);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * num; i < Math.min(all.size(), page * num); i++) {
            long id = all.get(i).get("id").getAsLong();
            String url = baseUrl + "/index.php?r=vfly/imgLibraryFile&id=" + id;
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("thumb", url + "&size=thumb");
            item.addProperty("url", url);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalCount", all.size());
        data.addProperty("totalPageCount", (all.size() + num - 1) / num);
        data.add("list", list);
        JsonObject body = reply(0, "ok");
        body.add("data", data);
        return body;
    }

    /** The image's PNG (a thumbnail is a quarter of its width and height), or null for an unknown id. */
    byte[] imageFile(Map<String, String> q) throws IOException {
        for (JsonObject image : images) {
            if (image.get("id").getAsString().equals(q.getOrDefault("id", ""))) {
                int divisor = "thumb".equals(q.get("size")) ? 4 : 1;
                int width = Math.max(1, image.get("width").getAsInt() / divisor);
                int height = Math.max(1, image.get("height").getAsInt() / divisor);
                return solidPng(StubServer.str(image, "color"), width, height);
            }
        }
        return null;
    }

    /** A PNG of one colour ("#RRGGBB") and size. */
    static byte[] solidPng(String color, int width, int height) throws IOException {
        BufferedImage png = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(color).getRGB();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                png.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(png, "png", out);
        return out.toByteArray();
    }

    private static int intOf(String value, int def) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return def;
        }
    }
}
