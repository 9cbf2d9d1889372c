package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the app's own server (the PHP API host that CommonServiceImpl names with a placeholder
 * address). A small working HTTP server on localhost: it keeps the template catalogue of the JSON data
 * file it is given and computes each answer from the request, in the JSON shape the app's Retrofit
 * beans read (GetBannerCateRsp, GetMaterialListRsp, GetSearchHotWordsRsp, RestResponse of
 * SearchMaterialRsp / MaterialItem list):
 * <ul>
 * <li>{@code /index.php?r=Vfly/GetBannerCate}: banners and categories of the catalogue;</li>
 * <li>{@code r=vfly/materialList&page&num&type&small_type}: the page of templates (filtered by
 * category type when given), with page and the number of pages;</li>
 * <li>{@code r=vfly/getSearchHotWords}, {@code r=vfly/searchMaterial&keyword&page&num} (name match),
 * {@code r=vfly/getTopAdMaterials&channel} (templates whose "top_channel" is the channel),
 * {@code r=vfly/GetMaterialConf&bi_id} (the template of that id);</li>
 * <li>{@code r=umake/getVenusModelList&venus_version&when_to_call}: the catalogue's "venusModels" the
 * requesting Venus version can run, each with the md5 and URL ({@code r=umake/venusModelZip&type&version})
 * of a zip built from its "files".</li>
 * <li>the cut-out editor's {@code r=umake/getUmakePicCates} (background and sticker categories: the
 * catalogue's "umakeCategories" of each data type) and {@code r=umake/UmakePicSource&data_type&type&page&num}
 * (the page of the catalogue's "umakePictures" of that data type and category; their files from
 * {@link CutoutArt}).</li>
 * </ul>
 * The app is pointed at it with the system property {@code vfly.server.url} (see CommonServiceImpl).
 * WUP calls (a JCE packet POSTed to "/") are answered by {@link WupMoments} from the catalogue's
 * "moments": the status-video feed by page and by category, a moment's detail, favours, removal,
 * comments and reports.
 * {@code /files}: a file store for uploads (multipart POST) and downloads (GET /files/NAME).
 * getPopMsg (the in-app pop-ups) and the PHP forced-upgrade check {@code r=vfly/checkForceUpdate} are
 * answered by {@link WupPopups} from the catalogue's "popups" and "upgrade" for the app version the
 * request's dw-version header names; {@code r=index/commonLog} (a form POST) keeps the app's
 * statistics events ({@link #getLoggedEvents()}).
 * Uploads ({@link StorageUploads}): the WUP token calls getStorageToken / getSTS, the Google Cloud
 * Storage resumable upload and the Aliyun OSS put land the file here ({@link #getUploadedFiles()}),
 * served back under /storage/.
 * {@link #setFailing(boolean)} is for a test's own call: every request then answers HTTP 500.
 */
public final class StubServer {

    public static final String URL_PROPERTY = "vfly.server.url";

    private final JsonObject catalogue;
    private final WupMoments wup;
    private final WupPopups popups;
    private final WupAccount account;
    private final MomentLinks momentLinks;
    private final List<String> loggedEvents = new CopyOnWriteArrayList<>();
    private final StorageUploads storage = new StorageUploads();
    private HttpServer server;
    private volatile boolean failing;
    private volatile int requestCount;
    private final Map<String, Long> bgVideoIds = new java.util.concurrent.ConcurrentHashMap<>();
    private final List<Map<String, String>> postedEffects = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> storedFiles = new java.util.concurrent.ConcurrentHashMap<>();
    private final ServicesRoutes services;
    private final MaterialMaking materials;
    // The record config server (record-edit-c.json)
    private final RecordConfigRoutes recordConfig;
    // The music store (music.json) and the cut-out's Venus models (cutout.json)
    private final WupMusic music;
    // The effect catalogue (record-edit-b.json)
    private final EffectCatalogue effects;

    public StubServer(File catalogueFile) throws IOException {
        try (Reader r = Files.newBufferedReader(catalogueFile.toPath(), StandardCharsets.UTF_8)) {
            catalogue = JsonParser.parseReader(r).getAsJsonObject();
        }
        File momentsFile = new File(catalogueFile.getParentFile(), "moments.json");
        wup = new WupMoments(array("moments"), MomentLinks.operAds(momentsFile));
        momentLinks = new MomentLinks(momentsFile, wup);
        popups = new WupPopups(array("popups"), catalogue.has("upgrade") ? catalogue.getAsJsonObject("upgrade") : null);
        services = new ServicesRoutes(catalogueFile);
        account = new WupAccount(new File(catalogueFile.getParentFile(), "account.json"));
        wup.users = account::userBase;
        materials = new MaterialMaking(array("templates"), new File(catalogueFile.getParentFile(), "feed-editor.json"));
        // The record config server (record-edit-c.json)
        recordConfig = new RecordConfigRoutes(new File(catalogueFile.getParentFile(), "record-edit-c.json"));
        // The background videos of pro-maker.json
        ProMakerRoutes.of(this).load(new File(catalogueFile.getParentFile(), "pro-maker.json"));
        // The pro editor's effects and the templates' SkyMedia package files of pro-maker-b.json
        ProEditRoutes.of(this).load(new File(catalogueFile.getParentFile(), "pro-maker-b.json"), array("templates"));
        // Music store data; cutout.json's Venus models join the catalogue's model list
        music = new WupMusic(catalogueFile);
        CutoutModels.mergeInto(catalogue, new File(catalogueFile.getParentFile(), "cutout.json"));
        GalleryRoutes.of(this).load(new File(catalogueFile.getParentFile(), "gallery.json"));
        CutoutArt.of(this).load(new File(catalogueFile.getParentFile(), "cutout-picker-d.json"));
        // The effect catalogue (record-edit-b.json)
        effects = new EffectCatalogue(new File(catalogueFile.getParentFile(), "record-edit-b.json"));
        // The recorded-video upload params and publish (record-edit-i.json)
        VideoPublishRoutes.of(this).load(new File(catalogueFile.getParentFile(), "record-edit-i.json"));
        // The face sticker server (record-edit-e.json)
        FaceStickers.of(this).load(new File(catalogueFile.getParentFile(), "record-edit-e.json"));
    }

    /** Queues a push message (payload JSON text) for the device holding the push token; answers its msgId. */
    public long queuePushMessage(String token, String payload) {
        return services.queuePushMessage(token, payload);
    }

    /** The push token the push server gave the device (its hdid), or null. */
    public String pushToken(String deviceId) {
        return services.pushToken(deviceId);
    }

    /** The device token the app bound (commui.pushBind) for the device (its guid) on a push channel, or null. */
    public String boundPushToken(String deviceId, int platform) {
        return services.boundPushToken(deviceId, platform);
    }

    /** Puts every device in the group of the A/B experiment (its ckAbInfo field), for a test. */
    public void setAbGroup(String field, int group) {
        services.setAbGroup(field, group);
    }

    /** Starts on 127.0.0.1 at a free port, and sets the app's server setting to it. Returns the base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        String url = baseUrl();
        materials.serveFrom(url);
        System.setProperty(URL_PROPERTY, url);
        return url;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        System.clearProperty(URL_PROPERTY);
    }

    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** The statistics events (reportEvent) received so far, in order, with the caller id they carried. */
    public java.util.List<com.ai.fly.base.wup.ZCOMM.ReportEventReq> reportedEvents() {
        return new java.util.ArrayList<>(wup.events);
    }

    /** How many statistics reports of one action (e.g. "reportVideoPlay") a moment has had. */
    public int videoReportCount(String action, long momentId) {
        return wup.videoReportCount(action, momentId);
    }

    public int getRequestCount() {
        return requestCount;
    }

    /** The names of the statistics events the app posted to commonLog, in order. */
    public List<String> getLoggedEvents() {
        return loggedEvents;
    }

    private void handle(HttpExchange ex) throws IOException {
        requestCount++;
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String route = q.getOrDefault("r", "").toLowerCase(Locale.ROOT);
        int status = 200;
        JsonObject body;
        if (!failing && "POST".equals(ex.getRequestMethod()) && "/".equals(ex.getRequestURI().getPath())) {
            byte[] packet = ex.getRequestBody().readAllBytes();
            String version = ex.getRequestHeaders().getFirst("dw-version");
            byte[] answer = StorageUploads.handles(packet) ? storage.token(packet, baseUrl())
                    : WupPopups.handles(packet) ? popups.handle(packet, version, baseUrl())
                    : WupMusic.handles(packet) ? music.handle(packet, baseUrl())
                    : WupAccount.handles(packet) ? account.handle(packet, baseUrl())
                    : ServicesRoutes.handlesWup(packet) ? services.pushBind(packet)
                    : ProMakerRoutes.handlesWup(packet) ? ProMakerRoutes.of(this).compositeMom(packet, baseUrl())
                    : wup.handle(packet, baseUrl(), ex.getRequestHeaders().getFirst("dw-uid"));
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, answer.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(answer);
            }
            return;
        }
        if (!failing && storageCall(ex)) {
            return;
        }
        // The record config server's paths
        if (!failing && recordConfig.handles(ex, q)) {
            return;
        }
        if (!failing && services.handlePush(ex)) {
            return;
        }
        if (!failing && momentLinks.handles(ex, q, baseUrl())) {
            return;
        }
        // The effect catalogue under /effects/
        if (!failing && effects.handles(ex, baseUrl())) {
            return;
        }
        // A track's lyric at /lyric/<id>.lrc: the app names its cached lyric after the URL's last segment.
        if (!failing && ex.getRequestURI().getPath().matches("/lyric/[^/]+\\.lrc")) {
            String name = ex.getRequestURI().getPath().substring("/lyric/".length());
            byte[] lyric = music.lyric(name.substring(0, name.length() - ".lrc".length()));
            send(ex, lyric == null ? 404 : 200, lyric == null ? new byte[0] : lyric);
            return;
        }
        if (!failing && ex.getRequestURI().getPath().startsWith("/files")) {
            files(ex);
            return;
        }
        if (failing) {
            status = 500;
            body = reply(-500, "server failure");
        } else if (!ex.getRequestURI().getPath().endsWith("/index.php")) {
            status = 404;
            body = reply(-404, "no such path");
        } else {
            switch (route) {
                case "vfly/getbannercate":
                    body = bannerCate();
                    break;
                case "vfly/materiallist":
                    body = materialList(q);
                    break;
                case "vfly/getsearchhotwords":
                    body = reply(1, "ok");
                    body.add("data", array("hotWords"));
                    break;
                case "vfly/searchmaterial":
                    body = search(q);
                    break;
                case "vfly/gettopadmaterials":
                    body = topAd(q.get("channel"));
                    break;
                case "vfly/getmaterialconf":
                    body = materialById(q.get("bi_id"));
                    break;
                case "umake/getvenusmodellist":
                    body = venusModelList(q);
                    break;
                case "umake/venusmodelzip":
                    sendVenusModelZip(ex, q);
                    return;
                case "umake/getumakepiccates":
                    body = umakeCategories();
                    break;
                case "umake/umakepicsource":
                    body = umakePictures(q);
                    break;
                case "vfly/checkforceupdate":
                    body = reply(1, "ok");
                    body.add("data", popups.forceUpdate(ex.getRequestHeaders().getFirst("dw-version")));
                    break;
                case "umake/logusermakeeffect":
                case "umake/loguserbgvideo":
                    body = userMake(route, query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                    break;
                case "index/commonlog":
                    body = commonLog(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                    break;
                case "vfly/templatezip":
                case "vfly/recommendmaterial":
                case "vfly/getfontbyname":
                case "vfly/fontfile":
                case "ai/getaiextconf":
                case "vfly/getwaterfile":
                case "vfly/waterzip":
                case "index/logmakematerial":
                case "index/materialmakedetail":
                case "index/sourcedownload":
                case "index/reportsharematerial":
                case "ai/uppercase":
                case "ai/query": {
                    Object answer = materials.handle(route, q, ex.getRequestHeaders().getFirst("dw-os"), baseUrl());
                    if (answer == null || answer instanceof byte[]) {
                        send(ex, answer == null ? 404 : 200, answer == null ? new byte[0] : (byte[]) answer);
                        return;
                    }
                    body = (JsonObject) answer;
                    break;
                }
                case "index/uploadfile":
                case "index/uploadimg":
                case "vfly/ugatit":
                case "vfly/queryugatit":
                case "index/aifile": {
                    Object answer = PictureAi.of(this).handle(route, q, ex.getRequestHeaders().getFirst("Content-Type"),
                            ex.getRequestBody().readAllBytes(), ex.getRequestHeaders().getFirst("dw-os"), baseUrl());
                    if (answer == null || answer instanceof byte[]) {
                        send(ex, answer == null ? 404 : 200, answer == null ? new byte[0] : (byte[]) answer);
                        return;
                    }
                    body = (JsonObject) answer;
                    break;
                }
                case "umake/logusermakeskymedia":
                    body = ProMakerRoutes.of(this).logUserMakeSkyMedia(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                    break;
                case "vfly/getuserskymedialist":
                    body = ProMakerRoutes.of(this).userSkyMediaList(array("templates"));
                    break;
                case "umake/getbgvideolistbycate":
                    body = ProMakerRoutes.of(this).bgVideoList(q, baseUrl());
                    break;
                case "umake/getconfbyumakeid":
                    body = ProMakerRoutes.of(this).confByUmakeId(q, baseUrl());
                    break;
                case "umake/geteffectcate":
                    body = ProMakerRoutes.of(this).effectCategories();
                    break;
                case "umake/geteffectlistbycate":
                    body = ProMakerRoutes.of(this).effectList(q, baseUrl());
                    break;
                case "umake/effectfile":
                    sendFile(ex, "application/zip", ProMakerRoutes.of(this).effectFile(q.getOrDefault("id", "")));
                    return;
                case "umake/bgvideofile":
                    sendFile(ex, "video/mp4", ProMakerRoutes.of(this).bgVideoFile(q.getOrDefault("id", "")));
                    return;
                case "umake/getproeditcate":
                    body = ProEditRoutes.of(this).categories();
                    break;
                case "umake/proediteffectsbycate":
                    body = ProEditRoutes.of(this).effectList(q, baseUrl());
                    break;
                case "umake/proediteffectfile":
                    sendFile(ex, "application/zip", ProEditRoutes.of(this).effectFile(q.getOrDefault("id", "")));
                    return;
                case "upload/getossinfo":
                    body = VideoPublishRoutes.of(this).ossInfo(q, storage, baseUrl());
                    break;
                case "upload/publishvideoinfo":
                    body = VideoPublishRoutes.of(this).publish(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)), storage, baseUrl());
                    break;
                case "expression/common":
                    body = FaceStickers.of(this).list(baseUrl());
                    break;
                case "expression/file":
                    sendFile(ex, "application/zip", FaceStickers.of(this).file(q.getOrDefault("id", "")));
                    return;
                case "music/file":
                    sendFile(ex, "audio/wav", music.audio(q.getOrDefault("id", "")));
                    return;
                case "music/beat":
                    body = music.beats(q.getOrDefault("id", ""));
                    if (body == null) {
                        status = 404;
                        body = reply(-404, "no beats");
                    }
                    break;
                case "vfly/getimglibrarycate":
                    body = GalleryRoutes.of(this).categories();
                    break;
                case "vfly/getimglibrarylist":
                    body = GalleryRoutes.of(this).imageList(q, baseUrl());
                    break;
                case "vfly/imglibraryfile":
                    sendFile(ex, "image/png", GalleryRoutes.of(this).imageFile(q));
                    return;
                case "umake/umakepicfile":
                    sendFile(ex, "image/png", CutoutArt.of(this).file(q));
                    return;
                case "web/createshortlink":
                    body = momentLinks.shortLink(q, baseUrl());
                    break;
                case "index/feedback":
                    body = account.feedback(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                    break;
                case "vfly/getfeastalarmconf":
                    body = account.festivals();
                    break;
                case "vfly/getgpgoodsinfo":
                    body = account.goods();
                    break;
                case "vfly/getgpconfbyid":
                    body = account.goodsPage(q);
                    break;
                case "vfly/ckabinfo":
                    body = services.abInfo(ex);
                    break;
                default:
                    status = 404;
                    body = reply(-404, "unknown action " + route);
            }
        }
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /**
     * The custom-template post (form POST): {@code umake/logUserBgVideo} registers an uploaded
     * background video and answers its bg_vid (the same md5 keeps its id); {@code umake/logUserMakeEffect}
     * keeps the user's effect video as a new moment and answers its momid. A missing url or cover, or an
     * effect without a positive bg_vid or with a config that is not a JSON array (the maker's effect list), is refused with -400.
     */
    private JsonObject userMake(String route, Map<String, String> form) {
        if (form.getOrDefault("url", "").isEmpty() || form.getOrDefault("cover", "").isEmpty()) {
            return reply(-400, "no url or cover");
        }
        JsonObject data = new JsonObject();
        if (route.endsWith("bgvideo")) {
            long id = bgVideoIds.computeIfAbsent(form.getOrDefault("md5", form.get("url")), k -> bgVideoIds.size() + 1L);
            data.addProperty("bg_vid", id);
        } else {
            long bgVid = intParam(form, "bg_vid", 0);
            if (bgVid <= 0) {
                return reply(-400, "unknown bg_vid " + bgVid);
            }
            try {
                JsonParser.parseString(form.getOrDefault("config", "")).getAsJsonArray();
            } catch (RuntimeException e) {
                return reply(-400, "config is not a JSON array");
            }
            postedEffects.add(form);
            data.addProperty("momid", 10000L + postedEffects.size());
        }
        JsonObject body = reply(0, "ok");
        body.add("data", data);
        return body;
    }

    /** The effect videos posted so far (umake/logUserMakeEffect forms), in order. */
    public List<Map<String, String>> getPostedEffects() {
        return postedEffects;
    }

    /** The feedback forms (index.php?r=Index/feedBack) received so far, in order. */
    public List<Map<String, String>> getFeedbacks() {
        return account.feedbacks;
    }

    /** The signed template reports (LogMakeMaterial, materialMakeDetail, sourceDownload, ReportShareMaterial) received. */
    public List<String> getMaterialReports() {
        return materials.reports();
    }

    /** The files posted to the /files store so far, by file name. */
    public Map<String, byte[]> getStoredFiles() {
        return storedFiles;
    }

    /** The objects uploaded so far, by "bucket/name". */
    public Map<String, byte[]> getUploadedFiles() {
        return storage.objects();
    }

    /**
     * The cloud-storage calls: a GCS resumable session (POST /upload/storage/v1/b/{bucket}/o, with
     * name= to open, upload_id= to send the bytes), an OSS put (PUT /{bucket}/{key}) and the download
     * of a stored object (GET /storage/{bucket}/{name}). Returns false for any other call.
     */
    private boolean storageCall(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String gcs = "/upload/storage/v1/b/";
        if ("POST".equals(method) && path.startsWith(gcs) && path.endsWith("/o")) {
            byte[] data = ex.getRequestBody().readAllBytes();
            if (q.containsKey("upload_id")) {
                send(ex, storage.finishSession(q.get("upload_id"), data) ? 200 : 404, new byte[0]);
            } else {
                String bucket = path.substring(gcs.length(), path.length() - 2);
                String location = storage.startSession(bucket, q.get("name"), ex.getRequestHeaders().getFirst("Authorization"), baseUrl());
                if (location != null) {
                    ex.getResponseHeaders().set("Location", location);
                }
                send(ex, location != null ? 200 : 401, new byte[0]);
            }
            return true;
        }
        if ("PUT".equals(method) && path.indexOf('/', 1) > 0) {
            int slash = path.indexOf('/', 1);
            boolean ok = storage.put(path.substring(1, slash), path.substring(slash + 1),
                    ex.getRequestHeaders().getFirst("x-oss-security-token"), ex.getRequestBody().readAllBytes());
            send(ex, ok ? 200 : 403, new byte[0]);
            return true;
        }
        if ("GET".equals(method) && path.startsWith("/storage/")) {
            byte[] data = storage.get(path.substring("/storage/".length()));
            send(ex, data != null ? 200 : 404, data != null ? data : new byte[0]);
            return true;
        }
        return false;
    }

    /** A stored or made file, 404 when there is none. */
    private static void sendFile(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        send(ex, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes);
    }

    private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Keeps one statistics event; an event without a name is refused with -400. */
    private JsonObject commonLog(Map<String, String> form) {
        String event = form.getOrDefault("event", "");
        if (event.isEmpty()) {
            return reply(-400, "no event");
        }
        loggedEvents.add(event);
        return reply(1, "ok");
    }

    private JsonObject bannerCate() {
        JsonObject data = new JsonObject();
        data.add("banner", array("banners"));
        data.add("category", array("categories"));
        JsonObject body = reply(1, "ok");
        body.add("data", data);
        return body;
    }

    private JsonObject materialList(Map<String, String> q) {
        String type = q.get("type");
        JsonArray matching = new JsonArray();
        for (JsonElement e : array("templates")) {
            JsonObject t = e.getAsJsonObject();
            if (type == null || type.isEmpty() || type.equals(str(t, "cate_type"))) {
                matching.add(t);
            }
        }
        return page(matching, intParam(q, "page", 1), intParam(q, "num", 10), "totalCount");
    }

    private JsonObject search(Map<String, String> q) {
        String keyword = q.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
        JsonArray matching = new JsonArray();
        for (JsonElement e : array("templates")) {
            JsonObject t = e.getAsJsonObject();
            if (!keyword.isEmpty() && str(t, "bi_name").toLowerCase(Locale.ROOT).contains(keyword)) {
                matching.add(t);
            }
        }
        return page(matching, intParam(q, "page", 1), intParam(q, "num", 10), "totalPageCount");
    }

    private JsonObject topAd(String channel) {
        JsonArray list = new JsonArray();
        for (JsonElement e : array("templates")) {
            JsonObject t = e.getAsJsonObject();
            if (channel != null && channel.equals(str(t, "top_channel"))) {
                list.add(t);
            }
        }
        JsonObject body = reply(1, "ok");
        body.add("data", list);
        return body;
    }

    /** The templates whose bi_id is the requested one (an empty list for an unknown id). */
    private JsonObject materialById(String biId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : array("templates")) {
            JsonObject t = e.getAsJsonObject();
            if (biId != null && biId.equals(str(t, "bi_id"))) {
                list.add(t);
            }
        }
        JsonObject body = reply(1, "ok");
        body.add("data", list);
        return body;
    }

    /** Categories of the pictures of each data type ("bg_pic" backgrounds, "sticker" stickers). */
    private JsonObject umakeCategories() {
        JsonArray bg = new JsonArray();
        JsonArray stickers = new JsonArray();
        for (JsonElement e : array("umakeCategories")) {
            JsonObject c = e.getAsJsonObject();
            ("sticker".equals(str(c, "data_type")) ? stickers : bg).add(c);
        }
        JsonObject data = new JsonObject();
        data.add("pics_cate", bg);
        data.add("stickers_cate", stickers);
        data.add("text_cate", new JsonArray());
        JsonObject body = reply(0, "ok");
        body.add("data", data);
        return body;
    }

    private JsonObject umakePictures(Map<String, String> q) {
        String dataType = q.getOrDefault("data_type", "");
        String type = q.get("type");
        JsonArray matching = new JsonArray();
        for (JsonElement e : array("umakePictures")) {
            JsonObject p = e.getAsJsonObject();
            if (dataType.equals(str(p, "data_type")) && (type == null || type.isEmpty() || type.equals(str(p, "cate_id")))) {
                matching.add(CutoutArt.of(this).withUrls(p, baseUrl()));
            }
        }
        JsonObject body = page(matching, intParam(q, "page", 1), intParam(q, "num", 20), "totalPageCount");
        body.addProperty("code", 0);
        body.getAsJsonObject("data").addProperty("totalCount", matching.size());
        return body;
    }

    /**
     * The Venus vision models of the catalogue's "venusModels" that the requesting Venus SDK can run
     * (their "min_venus_version" at most the request's venus_version), grouped under their "type" key
     * as VenusDataResponse reads them; each entry's zip is built from the model's "files" and served by
     * {@code r=umake/venusModelZip}. Both query parameters are required (code -400 without them).
     */
    private JsonObject venusModelList(Map<String, String> q) throws IOException {
        String venusVersion = q.getOrDefault("venus_version", "");
        String whenToCall = q.getOrDefault("when_to_call", "");
        if (venusVersion.isEmpty() || whenToCall.isEmpty()) {
            return reply(-400, "venus_version and when_to_call are required");
        }
        JsonObject data = new JsonObject();
        for (JsonElement e : array("venusModels")) {
            JsonObject m = e.getAsJsonObject();
            if (compareVersions(str(m, "min_venus_version"), venusVersion) > 0) {
                continue;
            }
            String type = str(m, "type");
            String version = str(m, "version");
            JsonArray fileList = new JsonArray();
            m.getAsJsonObject("files").keySet().forEach(fileList::add);
            JsonObject bean = new JsonObject();
            bean.add("fileList", fileList);
            bean.addProperty("md5", md5Hex(venusModelZip(m)));
            bean.addProperty("version", version);
            bean.addProperty("zipUrl", baseUrl() + "/index.php?r=umake/venusModelZip&type="
                    + URLEncoder.encode(type, StandardCharsets.UTF_8) + "&version="
                    + URLEncoder.encode(version, StandardCharsets.UTF_8));
            if (!data.has(type)) {
                data.add(type, new JsonArray());
            }
            data.getAsJsonArray(type).add(bean);
        }
        JsonObject body = reply(1, "ok");
        body.add("data", data);
        return body;
    }

    /** The zip of the model of that type and version (404 for none). */
    private void sendVenusModelZip(HttpExchange ex, Map<String, String> q) throws IOException {
        byte[] zip = null;
        for (JsonElement e : array("venusModels")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "type").equals(q.get("type")) && str(m, "version").equals(q.get("version"))) {
                zip = venusModelZip(m);
            }
        }
        if (zip == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/zip");
        ex.sendResponseHeaders(200, zip.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(zip);
        }
    }

    /** A zip holding the model's "files" (name to text), with fixed entry times so its md5 stays the same. */
    private static byte[] venusModelZip(JsonObject model) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, JsonElement> f : model.getAsJsonObject("files").entrySet()) {
                ZipEntry entry = new ZipEntry(f.getKey());
                entry.setTime(0L);
                zip.putNextEntry(entry);
                zip.write(f.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** The hex md5 of the bytes (package files, model zips, request signs). */
    static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's request sign: the md5 of "route:ROUTE&call_from:OS&content:CONTENT", OS in lower case, CONTENT without spaces. */
    static boolean signedRight(String route, String os, String content, String sign) {
        return md5Hex(("route:" + route + "&call_from:" + (os == null ? "" : os.toLowerCase(Locale.ROOT))
                + "&content:" + content.replace(" ", "")).getBytes(StandardCharsets.UTF_8)).equals(sign);
    }

    /** Dotted versions compared part by part as numbers ("1.10" after "1.9"); a missing part is 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? intOr0(x[i]) : 0, i < y.length ? intOr0(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int intOr0(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Page numbers are 1-based; the number of pages is ceil(matching / num), at least 1. */
    private JsonObject page(JsonArray all, int page, int num, String pagesKey) {
        if (num <= 0) {
            num = 10;
        }
        if (page <= 0) {
            page = 1;
        }
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * num; i < Math.min(all.size(), page * num); i++) {
            slice.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("page", page);
        data.addProperty(pagesKey, Math.max(1, (all.size() + num - 1) / num));
        data.add("list", slice);
        JsonObject body = reply(1, "ok");
        body.add("data", data);
        return body;
    }

    private JsonArray array(String key) {
        JsonElement e = catalogue.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /**
     * The file store: POST /files takes a multipart form (its part "file" is stored under the part's
     * file name, the other fields are kept with it) and answers {code: 0, url, size, fields};
     * GET /files/NAME answers the stored bytes, or 404.
     */
    private void files(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] answer;
        int status = 200;
        if ("POST".equals(ex.getRequestMethod())) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            int b = type == null ? -1 : type.indexOf("boundary=");
            byte[] data = ex.getRequestBody().readAllBytes();
            JsonObject out = reply(-400, "no file part");
            if (b >= 0) {
                String boundary = "--" + type.substring(b + 9).replace("\"", "");
                JsonObject fields = new JsonObject();
                String text = new String(data, StandardCharsets.ISO_8859_1);
                for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                    int head = part.indexOf("\r\n\r\n");
                    if (head < 0) {
                        continue;
                    }
                    String headers = part.substring(0, head);
                    String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
                    java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                    java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                    if (file.find()) {
                        byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                        storedFiles.put(file.group(1), bytes);
                        out = reply(0, "stored");
                        out.addProperty("url", baseUrl() + "/files/" + file.group(1));
                        out.addProperty("size", bytes.length);
                    } else if (name.find()) {
                        fields.addProperty(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                    }
                }
                out.add("fields", fields);
            }
            status = out.get("code").getAsInt() == 0 ? 200 : 400;
            answer = new Gson().toJson(out).getBytes(StandardCharsets.UTF_8);
        } else {
            byte[] stored = storedFiles.get(path.substring(path.lastIndexOf('/') + 1));
            status = stored == null ? 404 : 200;
            answer = stored == null ? new byte[0] : stored;
        }
        ex.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(answer);
        }
    }

    static JsonObject reply(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int intParam(Map<String, String> q, String key, int def) {
        try {
            return Integer.parseInt(q.get(key));
        } catch (RuntimeException e) {
            return def;
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }
}
