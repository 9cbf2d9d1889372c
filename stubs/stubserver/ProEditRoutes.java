package stubserver;

import static stubserver.StubServer.reply;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The pro video editor's effect calls on the app's server (EffectApi, through EffectRepository),
 * answered from pro-edit.json, kept per {@link StubServer}:
 * <ul>
 * <li>{@code r=umake/getProEditCate}: the effect categories ("proEffectCategories");</li>
 * <li>{@code r=umake/ProEditEffectsByCate&type&page&num}: the "proEffects" of that category, paged
 * (page from 1, num a page), with page, totalCount and totalPageCount; an effect's package
 * ("files") is offered as its video_source zip;</li>
 * <li>{@code r=umake/proEditEffectFile&id=N}: that package as a zip (404 for none).</li>
 * </ul>
 * It also gives SkyMedia templates the package files the pro editor reads ("skyPackages"): a
 * uiinfo.conf with the output size (videoConfig), from which the template editor's conversion
 * writes timeline0.sky and skyinput0.conf next to it.
 */
public final class ProEditRoutes {
    private static final Map<StubServer, ProEditRoutes> BY_SERVER = new WeakHashMap<>();

    private final JsonArray categories = new JsonArray();
    private final List<JsonObject> effects = new ArrayList<>();

    static synchronized ProEditRoutes of(StubServer server) {
        return BY_SERVER.computeIfAbsent(server, s -> new ProEditRoutes());
    }

    /**
     * Reads pro-edit.json (a missing file gives none); its "skyPackages" (template bi_id to
     * file name to content) join those templates' "files", so their zips carry them.
     */
    void load(File dataFile, JsonArray templates) throws IOException {
        if (!dataFile.isFile()) {
            return;
        }
        try (Reader r = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            JsonObject data = JsonParser.parseReader(r).getAsJsonObject();
            categories.addAll(data.getAsJsonArray("proEffectCategories"));
            for (JsonElement e : data.getAsJsonArray("proEffects")) {
                effects.add(e.getAsJsonObject());
            }
            JsonObject packages = data.getAsJsonObject("skyPackages");
            for (JsonElement e : templates) {
                JsonObject t = e.getAsJsonObject();
                String biId = StubServer.str(t, "bi_id");
                if (packages.has(biId) && t.has("files")) {
                    for (Map.Entry<String, JsonElement> f : packages.getAsJsonObject(biId).entrySet()) {
                        t.getAsJsonObject("files").add(f.getKey(), f.getValue());
                    }
                }
            }
        }
    }

    JsonObject categories() {
        JsonObject body = reply(0, "ok");
        body.add("data", categories);
        return body;
    }

    JsonObject effectList(Map<String, String> q, String baseUrl) {
        String type = q.getOrDefault("type", "");
        int page = Math.max(1, intOf(q.get("page")));
        int num = Math.max(1, intOf(q.get("num")));
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject effect : effects) {
            if (type.equals(StubServer.str(effect, "type"))) {
                all.add(effect);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * num; i < Math.min(all.size(), page * num); i++) {
            JsonObject item = all.get(i).deepCopy();
            if (item.remove("files") != null) {
                item.addProperty("video_source", baseUrl + "/index.php?r=umake/proEditEffectFile&id=" + StubServer.str(item, "id"));
            }
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("page", page);
        data.addProperty("totalCount", all.size());
        data.addProperty("totalPageCount", (all.size() + num - 1) / num);
        data.add("list", list);
        JsonObject body = reply(0, "ok");
        body.add("data", data);
        return body;
    }

    byte[] effectFile(String id) throws IOException {
        for (JsonObject effect : effects) {
            if (id.equals(StubServer.str(effect, "id")) && effect.has("files")) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    for (Map.Entry<String, JsonElement> f : effect.getAsJsonObject("files").entrySet()) {
                        zip.putNextEntry(new ZipEntry(f.getKey()));
                        zip.write(f.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                        zip.closeEntry();
                    }
                }
                return bytes.toByteArray();
            }
        }
        return null;
    }

    private static int intOf(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 1;
        }
    }
}
