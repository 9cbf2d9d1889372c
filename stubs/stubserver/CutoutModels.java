package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The cut-out editor's Venus vision models for the stand-in server: the "venusModels" of the data file
 * cutout.json (next to the catalogue; same shape as the catalogue's) join the catalogue's model list,
 * each type and version the catalogue does not list already, so the model-list call offers them too.
 */
final class CutoutModels {

    private CutoutModels() {
    }

    static void mergeInto(JsonObject catalogue, File file) throws IOException {
        if (!file.exists()) {
            return;
        }
        JsonObject data;
        try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        if (!catalogue.has("venusModels")) {
            catalogue.add("venusModels", new JsonArray());
        }
        JsonArray models = catalogue.getAsJsonArray("venusModels");
        for (JsonElement e : data.has("venusModels") ? data.getAsJsonArray("venusModels") : new JsonArray()) {
            JsonObject m = e.getAsJsonObject();
            boolean listed = false;
            for (JsonElement c : models) {
                JsonObject o = c.getAsJsonObject();
                listed |= o.get("type").equals(m.get("type")) && o.get("version").equals(m.get("version"));
            }
            if (!listed) {
                models.add(m);
            }
        }
    }
}
