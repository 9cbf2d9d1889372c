package stubserver;

import static stubserver.StubServer.reply;
import com.ai.fly.base.wup.VF.CompositeMomReq;
import com.ai.fly.base.wup.VF.CompositeMomRsp;
import com.ai.fly.base.wup.VF.MomentWrap;
import com.ai.fly.base.wup.VF.UserBase;
import com.ai.fly.base.wup.VF.VideoBase;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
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

/**
 * The pro editor's calls on the app's server (the stand-in's part for the pro maker), kept per
 * {@link StubServer}:
 * <ul>
 * <li>{@code r=umake/logUserMakeSkyMedia} (form POST, ProEditPostApi): keeps the user's pro-edited
 * SkyMedia material (result video "url", "cover", material zip "video_source", "config", "bi_id",
 * "parent_id", "min_version", video size and duration); a missing url, cover or video_source is
 * refused with -400;</li>
 * <li>{@code r=vfly/getUserSkyMediaList} (the pro material home): the materials posted so far, newest
 * first, as a GetMaterialListRsp page of MaterialItems (sdk_engine 1, SkyMedia), each as its
 * template of the catalogue holds it (inputs, video input and output).</li>
 * <li>{@code r=umake/getBgVideoListByCate} (the template maker's background-video browser): the
 * background videos of pro-maker.json ("bgVideos") of the asked category ("type"; none or empty asks
 * for all), paged by "page" and "num", with totalCount and totalPageCount;</li>
 * <li>{@code r=umake/bgVideoFile&id=N}: a background video's MP4, made with the host's ffmpeg on first
 * request from its stored size and duration (a test pattern with a tone);</li>
 * <li>{@code r=umake/getConfByUmakeId&umake_id} (TemplateService, "make same"): the stored make
 * ("makes": its id, background video, effect slots and minimum version) with its background video and
 * the effect items its slots name; an unknown id answers code -1;</li>
 * <li>{@code r=umake/getEffectCate} and {@code r=umake/getEffectListByCate&type&page&num} (the maker's
 * effect panel): the "effectCategories", and the "effects" of a category paged like the videos; an
 * effect with a stored package ("files") names it as its video_source;</li>
 * <li>{@code r=umake/effectFile&id=N}: that package as a zip.</li>
 * <li>WUP {@code getCompositeMom} (servant mvui, the background video's collection screen): the
 * "compositeMoms" of pro-maker.json made with the asked background video (lId = their "bg_vid"),
 * {@link #COLLECTION_PAGE} a page from the moment whose id is lNextId (0: the first), answering
 * lNextId = id of the next page's first moment, or -1 at the end; a moment with a "make_id" is a
 * component video (iType 4) whose "make same" loads that make.</li>
 * </ul>
 */
public final class ProMakerRoutes {
    private static final Map<StubServer, ProMakerRoutes> BY_SERVER = new WeakHashMap<>();

    private final List<Map<String, String>> skyMedia = new CopyOnWriteArrayList<>();
    private final List<JsonObject> bgVideos = new CopyOnWriteArrayList<>();
    private File videoDir;
    private final List<JsonObject> makes = new CopyOnWriteArrayList<>();
    private final JsonArray effectCategories = new JsonArray();
    private final List<JsonObject> effects = new CopyOnWriteArrayList<>();
    private final List<JsonObject> compositeMoms = new CopyOnWriteArrayList<>();
    static final int COLLECTION_PAGE = 6;

    /** Reads the background videos of pro-maker.json (a missing file gives none). */
    void load(File dataFile) throws IOException {
        if (!dataFile.isFile()) {
            return;
        }
        try (Reader r = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            JsonObject data = JsonParser.parseReader(r).getAsJsonObject();
            for (JsonElement e : data.getAsJsonArray("bgVideos")) {
                bgVideos.add(e.getAsJsonObject());
            }
            for (JsonElement e : data.getAsJsonArray("makes")) {
                makes.add(e.getAsJsonObject());
            }
            effectCategories.addAll(data.getAsJsonArray("effectCategories"));
            for (JsonElement e : data.getAsJsonArray("effects")) {
                effects.add(e.getAsJsonObject());
            }
            for (JsonElement e : data.getAsJsonArray("compositeMoms")) {
                compositeMoms.add(e.getAsJsonObject());
            }
        }
    }

    JsonObject bgVideoList(Map<String, String> q, String baseUrl) {
        String type = q.getOrDefault("type", "");
        int page = Math.max(1, intOf(q.get("page"), 1));
        int num = Math.max(1, intOf(q.get("num"), 20));
        List<JsonObject> all = new java.util.ArrayList<>();
        for (JsonObject v : bgVideos) {
            if (type.isEmpty() || type.equals(StubServer.str(v, "type"))) {
                all.add(v);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * num; i < Math.min(all.size(), page * num); i++) {
            list.add(bgVideo(all.get(i), baseUrl));
        }
        return page(list, all.size(), num);
    }

    private static JsonObject bgVideo(JsonObject v, String baseUrl) {
        JsonObject item = new JsonObject();
        long id = v.get("id").getAsLong();
        String url = baseUrl + "/index.php?r=umake/bgVideoFile&id=" + id;
        item.addProperty("id", id);
        item.addProperty("title", StubServer.str(v, "title"));
        item.addProperty("url", url);
        item.addProperty("img", StubServer.str(v, "img"));
        item.addProperty("duration", v.has("duration") ? v.get("duration").getAsInt() : 10);
        JsonObject preview = new JsonObject();
        preview.addProperty("h264", url);
        item.add("preview_videos", preview);
        return item;
    }

    private static JsonObject page(JsonArray list, int total, int num) {
        JsonObject data = new JsonObject();
        data.addProperty("totalCount", total);
        data.addProperty("totalPageCount", (total + num - 1) / num);
        data.add("list", list);
        JsonObject body = reply(0, "ok");
        body.add("data", data);
        return body;
    }

    JsonObject confByUmakeId(Map<String, String> q, String baseUrl) {
        String umakeId = q.getOrDefault("umake_id", "");
        for (JsonObject make : makes) {
            if (umakeId.equals(StubServer.str(make, "umake_id"))) {
                JsonObject info = new JsonObject();
                info.addProperty("id", make.get("id").getAsInt());
                info.addProperty("bg_vid", make.get("bg_vid").getAsLong());
                info.add("config", make.get("config"));
                if (make.has("min_version")) {
                    info.addProperty("min_version", StubServer.str(make, "min_version"));
                }
                JsonObject data = new JsonObject();
                data.add("umake_info", info);
                for (JsonObject v : bgVideos) {
                    if (v.get("id").getAsLong() == make.get("bg_vid").getAsLong()) {
                        data.add("bg_video_info", bgVideo(v, baseUrl));
                    }
                }
                JsonObject items = new JsonObject();
                for (JsonElement slot : make.getAsJsonArray("config")) {
                    int effId = slot.getAsJsonObject().get("effId").getAsInt();
                    for (JsonObject effect : effects) {
                        if (effect.get("id").getAsInt() == effId) {
                            items.add(String.valueOf(effId), effectItem(effect, baseUrl));
                        }
                    }
                }
                data.add("effect_items", items);
                JsonObject body = reply(0, "ok");
                body.add("data", data);
                return body;
            }
        }
        return reply(-1, "no make " + umakeId);
    }

    JsonObject effectCategories() {
        JsonObject body = reply(0, "ok");
        body.add("data", effectCategories);
        return body;
    }

    JsonObject effectList(Map<String, String> q, String baseUrl) {
        String type = q.getOrDefault("type", "");
        int page = Math.max(1, intOf(q.get("page"), 1));
        int num = Math.max(1, intOf(q.get("num"), 20));
        List<JsonObject> all = new java.util.ArrayList<>();
        for (JsonObject effect : effects) {
            if (type.equals(StubServer.str(effect, "type"))) {
                all.add(effect);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * num; i < Math.min(all.size(), page * num); i++) {
            list.add(effectItem(all.get(i), baseUrl));
        }
        return page(list, all.size(), num);
    }

    /** An effect as the app reads it: a stored package ("files") is offered as its video_source zip. */
    private static JsonObject effectItem(JsonObject effect, String baseUrl) {
        JsonObject item = effect.deepCopy();
        if (item.remove("files") != null) {
            item.addProperty("video_source", baseUrl + "/index.php?r=umake/effectFile&id=" + effect.get("id").getAsInt());
        }
        return item;
    }

    /** The zip of an effect's stored package ("files": name to text), or null for an unknown id or none. */
    byte[] effectFile(String id) throws IOException {
        for (JsonObject effect : effects) {
            if (id.equals(StubServer.str(effect, "id")) && effect.has("files")) {
                java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
                    for (Map.Entry<String, JsonElement> f : effect.getAsJsonObject("files").entrySet()) {
                        zip.putNextEntry(new java.util.zip.ZipEntry(f.getKey()));
                        zip.write(f.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                        zip.closeEntry();
                    }
                }
                return bytes.toByteArray();
            }
        }
        return null;
    }

    /** The MP4 of a stored background video, or null for an unknown id (or without ffmpeg). */
    synchronized byte[] bgVideoFile(String id) throws IOException {
        for (JsonObject v : bgVideos) {
            if (id.equals(StubServer.str(v, "id"))) {
                if (videoDir == null) {
                    videoDir = Files.createTempDirectory("bgvideos").toFile();
                }
                File out = new File(videoDir, id + ".mp4");
                if (!out.isFile()) {
                    int seconds = v.has("duration") ? v.get("duration").getAsInt() : 10;
                    String size = v.has("size") ? StubServer.str(v, "size") : "180x320";
                    Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-nostdin",
                            "-f", "lavfi", "-i", "testsrc=s=" + size + ":r=25:d=" + seconds,
                            "-f", "lavfi", "-i", "sine=f=440:d=" + seconds,
                            "-pix_fmt", "yuv420p", "-shortest", out.getPath()).redirectErrorStream(true).start();
                    p.getInputStream().readAllBytes();
                    try {
                        if (p.waitFor() != 0) {
                            return null;
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return null;
                    }
                }
                return Files.readAllBytes(out.toPath());
            }
        }
        return null;
    }

    /** Whether the WUP packet is a call these routes answer (getCompositeMom). */
    static boolean handlesWup(byte[] packet) {
        return "getCompositeMom".equals(new JceInputStream(packet).readString(1, false));
    }

    /** Answers getCompositeMom: a page of the moments made with the asked background video. */
    byte[] compositeMom(byte[] packet, String baseUrl) {
        byte[] body = new JceInputStream(packet).read(new byte[0], 2, false);
        CompositeMomReq req = new CompositeMomReq();
        if (body != null && body.length > 0) {
            req.readFrom(new JceInputStream(body));
        }
        List<JsonObject> all = new java.util.ArrayList<>();
        for (JsonObject m : compositeMoms) {
            if (m.get("bg_vid").getAsLong() == req.lId) {
                all.add(m);
            }
        }
        int from = 0;
        for (int i = 0; req.lNextId > 0 && i < all.size(); i++) {
            if (all.get(i).get("id").getAsLong() == req.lNextId) {
                from = i;
            }
        }
        CompositeMomRsp rsp = new CompositeMomRsp();
        rsp.vMomWrap = new java.util.ArrayList<>();
        int end = Math.min(all.size(), from + COLLECTION_PAGE);
        for (int i = from; i < end; i++) {
            JsonObject m = all.get(i);
            MomentWrap w = new MomentWrap();
            w.lMomId = m.get("id").getAsLong();
            w.lUid = m.has("uid") ? m.get("uid").getAsLong() : 0;
            if (m.has("make_id")) {
                w.iType = 4;
                w.sMaterialId = StubServer.str(m, "make_id");
            }
            VideoBase v = new VideoBase();
            v.sVideoUrl = baseUrl + StubServer.str(m, "video");
            v.sCoverUrl = baseUrl + StubServer.str(m, "cover");
            v.sOrigPicUrl = v.sCoverUrl;
            v.iDuration = m.has("duration") ? m.get("duration").getAsInt() : 0;
            w.tVideo = v;
            w.tUserInfo = new UserBase(w.lUid, StubServer.str(m, "nickname"), "", 0);
            rsp.vMomWrap.add(w);
        }
        rsp.lNextId = end < all.size() ? all.get(end).get("id").getAsLong() : -1;
        JceOutputStream os = new JceOutputStream();
        os.write(0, 0);
        os.write(rsp.toByteArray(), 1);
        return os.toByteArray();
    }

    private static int intOf(String value, int def) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return def;
        }
    }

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

    /**
     * The posted materials, newest first, each as its template of the catalogue (templates) holds it
     * (id, name, type, inputs, video input and output…) with the posted video, cover and material zip;
     * one page of all (the "page" asked is not read), totalCount being the number of pages as
     * GetMaterialListRsp reads it.
     */
    JsonObject userSkyMediaList(JsonArray templates) {
        JsonArray list = new JsonArray();
        for (int i = skyMedia.size() - 1; i >= 0; i--) {
            Map<String, String> post = skyMedia.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("bi_id", post.get("bi_id"));
            for (JsonElement e : templates) {
                JsonObject t = e.getAsJsonObject();
                if (StubServer.str(t, "bi_id").equals(post.get("bi_id"))) {
                    for (Map.Entry<String, JsonElement> kv : t.entrySet()) {
                        item.add(kv.getKey(), kv.getValue());
                    }
                }
            }
            item.addProperty("bi_img", post.get("cover"));
            item.addProperty("preview_video", post.get("url"));
            item.addProperty("video_source", post.get("video_source"));
            item.addProperty("sdk_engine", 1);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("page", 1);
        data.addProperty("totalCount", list.size() == 0 ? 0 : 1);
        data.add("list", list);
        JsonObject body = reply(0, "ok");
        body.add("data", data);
        return body;
    }
}
