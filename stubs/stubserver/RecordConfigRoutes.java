package stubserver;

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
import java.util.HashSet;
import java.util.Set;

/**
 * Stands in for the record config server (iSodaApi, the host of EnvConfig's default environment):
 * {@code GET /durationExtend/uidExtend?uid=} answers {@code {code: 0, data: {extend}}}, extend being
 * whether the user's uid is among the "captureTimeExtendedUids" of record-config.json (next to the
 * catalogue); code -1 without a uid.
 */
final class RecordConfigRoutes {

    private final Set<Long> extendedUids = new HashSet<>();

    RecordConfigRoutes(File file) throws IOException {
        if (!file.exists()) {
            return;
        }
        try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            JsonObject data = JsonParser.parseReader(r).getAsJsonObject();
            if (data.has("captureTimeExtendedUids")) {
                JsonArray uids = data.getAsJsonArray("captureTimeExtendedUids");
                for (JsonElement uid : uids) {
                    extendedUids.add(uid.getAsLong());
                }
            }
        }
    }

    boolean handles(HttpExchange ex, java.util.Map<String, String> query) throws IOException {
        if (!"/durationExtend/uidExtend".equals(ex.getRequestURI().getPath())) {
            return false;
        }
        JsonObject body = new JsonObject();
        String uid = query.get("uid");
        if (uid == null || uid.isEmpty()) {
            body.addProperty("code", -1);
        } else {
            body.addProperty("code", 0);
            JsonObject data = new JsonObject();
            data.addProperty("extend", extendedUids.contains(Long.parseLong(uid)));
            body.add("data", data);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
        return true;
    }
}
