package stubserver;

import static stubserver.StubServer.reply;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The pro editor's calls on the app's server (the stand-in's part for the pro maker), kept per
 * {@link StubServer}:
 * <ul>
 * <li>{@code r=umake/logUserMakeSkyMedia} (form POST, ProEditPostApi): keeps the user's pro-edited
 * SkyMedia material (result video "url", "cover", material zip "video_source", "config", "bi_id",
 * "parent_id", "min_version", video size and duration); a missing url, cover or video_source is
 * refused with -400;</li>
 * <li>{@code r=vfly/getUserSkyMediaList} (the pro material home): the materials posted so far, newest
 * first, as a GetMaterialListRsp page of MaterialItems (sdk_engine 1, SkyMedia).</li>
 * </ul>
 */
public final class ProMakerRoutes {
    private static final Map<StubServer, ProMakerRoutes> BY_SERVER = new WeakHashMap<>();

    private final List<Map<String, String>> skyMedia = new CopyOnWriteArrayList<>();

    public static synchronized ProMakerRoutes of(StubServer server) {
        return BY_SERVER.computeIfAbsent(server, s -> new ProMakerRoutes());
    }

    /** The pro materials posted so far, in order. */
    public List<Map<String, String>> postedSkyMedia() {
        return skyMedia;
    }

    JsonObject logUserMakeSkyMedia(Map<String, String> form) {
        for (String key : new String[]{"url", "cover", "video_source"}) {
            if (form.getOrDefault(key, "").isEmpty()) {
                return reply(-400, "no " + key);
            }
        }
        skyMedia.add(form);
        JsonObject body = reply(0, "ok");
        JsonObject data = new JsonObject();
        data.addProperty("id", skyMedia.size());
        body.add("data", data);
        return body;
    }

    JsonObject userSkyMediaList() {
        JsonArray list = new JsonArray();
        for (int i = skyMedia.size() - 1; i >= 0; i--) {
            Map<String, String> post = skyMedia.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("id", i + 1);
            String biId = post.getOrDefault("bi_id", "");
            item.addProperty("bi_id", biId.isEmpty() ? String.valueOf(i + 1) : biId);
            item.addProperty("bi_name", "My pro material " + (i + 1));
            item.addProperty("bi_img", post.get("cover"));
            item.addProperty("preview_video", post.get("url"));
            item.addProperty("video_source", post.get("video_source"));
            item.addProperty("sdk_engine", 1);
            item.addProperty("hot", 0);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("page", 1);
        data.addProperty("totalCount", 1);
        data.add("list", list);
        JsonObject body = reply(0, "ok");
        body.add("data", data);
        return body;
    }
}
