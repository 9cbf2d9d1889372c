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
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the app's server side of the recorded-video upload (UploadRepository), from
 * video-publish.json, kept per {@link StubServer}:
 * <ul>
 * <li>{@code r=upload/getOssInfo[&type=N]}: the upload params: a fresh STS token that lets the
 * storage ({@link StorageUploads}) take the two objects of one upload, a cover ".jpg" and a video
 * ".mp4" named under the folder that "uploadFolders" gives the type ("0" without a type), with the
 * URLs they are served under; code -1 for a type without a folder;</li>
 * <li>{@code r=upload/publishVideoInfo} (form field "data": the video info as JSON): publishes the
 * video when its resurl and snapshoturl name objects the storage holds, keeping the info with the
 * new resid after the ones of "publishedVideos" (code 0 with resid and uploadedStatus 1); code -2
 * when either file was not uploaded, -400 without info.</li>
 * </ul>
 */
public final class VideoPublishRoutes {
    private static final Map<StubServer, VideoPublishRoutes> BY_SERVER = new WeakHashMap<>();

    private final JsonObject folders = new JsonObject();
    private final List<JsonObject> published = new CopyOnWriteArrayList<>();
    private final AtomicInteger uploads = new AtomicInteger();
    private final AtomicLong lastResId = new AtomicLong();
    private String bucket = StorageUploads.BUCKET;

    public static synchronized VideoPublishRoutes of(StubServer server) {
        return BY_SERVER.computeIfAbsent(server, s -> new VideoPublishRoutes());
    }

    /** Reads video-publish.json (a missing file gives no folders and no published videos). */
    void load(File dataFile) throws IOException {
        if (!dataFile.isFile()) {
            return;
        }
        try (Reader r = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            JsonObject data = JsonParser.parseReader(r).getAsJsonObject();
            bucket = data.get("uploadBucket").getAsString();
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("uploadFolders").entrySet()) {
                folders.add(e.getKey(), e.getValue());
            }
            for (JsonElement e : data.getAsJsonArray("publishedVideos")) {
                published.add(e.getAsJsonObject());
                lastResId.set(Math.max(lastResId.get(), e.getAsJsonObject().get("resid").getAsLong()));
            }
        }
    }

    /** The videos published so far (those of the data file first), each its info and resid. */
    public List<JsonObject> published() {
        return published;
    }

    JsonObject ossInfo(Map<String, String> q, StorageUploads storage, String base) {
        JsonObject answer = new JsonObject();
        JsonElement folder = folders.get(q.getOrDefault("type", "0"));
        if (folder == null) {
            answer.addProperty("code", -1);
            return wrap(answer);
        }
        String name = folder.getAsString() + "/v" + uploads.incrementAndGet() + "_" + System.currentTimeMillis();
        JsonObject data = new JsonObject();
        data.addProperty("securityToken", storage.grant(name));
        data.addProperty("bucket", bucket);
        data.addProperty("endpoint", base);
        data.addProperty("accessKeyId", "ak-" + name);
        data.addProperty("accessKeySecret", "sk-" + name);
        data.addProperty("expiration", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
        data.addProperty("statusCode", "200");
        JsonArray files = new JsonArray();
        for (String suffix : new String[]{".jpg", ".mp4"}) {
            JsonObject file = new JsonObject();
            file.addProperty("fileName", name + suffix);
            file.addProperty("url", base + "/storage/" + bucket + "/" + name + suffix);
            files.add(file);
        }
        data.add("fileObjs", files);
        answer.addProperty("code", 0);
        answer.add("data", data);
        return wrap(answer);
    }

    JsonObject publish(Map<String, String> form, StorageUploads storage, String base) {
        JsonObject answer = new JsonObject();
        String text = form.get("data");
        if (text == null || text.isEmpty()) {
            answer.addProperty("code", -400);
            answer.addProperty("message", "no video info");
            return wrap(answer);
        }
        JsonObject info = JsonParser.parseString(text).getAsJsonObject();
        if (!stored(info, "resurl", storage, base) || !stored(info, "snapshoturl", storage, base)) {
            answer.addProperty("code", -2);
            answer.addProperty("message", "the video or its cover was not uploaded");
            return wrap(answer);
        }
        long resId = lastResId.incrementAndGet();
        info.addProperty("resid", resId);
        published.add(info);
        JsonObject result = new JsonObject();
        result.addProperty("resid", resId);
        result.addProperty("uploadedStatus", 1);
        answer.addProperty("code", 0);
        answer.addProperty("message", "ok");
        answer.add("data", result);
        return wrap(answer);
    }

    /** Whether the info's URL names an object the storage holds. */
    private static boolean stored(JsonObject info, String key, StorageUploads storage, String base) {
        String url = StubServer.str(info, key);
        String prefix = base + "/storage/";
        return url.startsWith(prefix) && storage.get(url.substring(prefix.length())) != null;
    }

    private static JsonObject wrap(JsonObject answer) {
        JsonObject body = new JsonObject();
        body.add("data", answer);
        return body;
    }
}
