package stubserver;

import static stubserver.StubServer.query;
import com.dralavo.common.ZCOMM.PushBindReq;
import com.dralavo.common.ZCOMM.PushBindRsp;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The stand-in server's calls of the app's background services:
 * <ul>
 * <li>the push server of the maker's push SDK: {@code POST /push/PushLogin} registers a device (its
 * "hdid") and answers its push token ("tokenID"; the same device keeps its token),
 * {@code POST /push/UnRegPushApp} unbinds the account of a token it gave, and {@code GET /push/pullMsg?deviceId=..}
 * answers the offline messages kept for the device's token since the last pull ("msgs", a JSON array
 * text of {msgId, pushId, payload}) and the next poll delay. A test queues a message for a token with
 * {@link #queuePushMessage(String, String)}, as the push service's sender would;</li>
 * <li>the WUP call {@code commui.pushBind}: the app binds a push channel's device token (FCM, HMS, ...)
 * to its device (tId.sGuid); the server keeps the latest token per device and channel (iPlatform),
 * -400 without a token;</li>
 * <li>{@code r=vfly/ckAbInfo}: the A/B test groups of the requesting device (header dw-deviceid),
 * one per experiment of services.json's "abTests" ({"field", "groups"}): the device's group is the
 * same on every call (picked by its id) unless a test set the experiment's group for every device
 * ({@link #setAbGroup}); "is_new_user" is 1 on the device's first call only.</li>
 * </ul>
 */
final class ServicesRoutes {
    private final JsonArray abTests;
    private final Map<String, String> tokensByDevice = new ConcurrentHashMap<>();
    private final Map<String, String> boundTokens = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> messagesByToken = new ConcurrentHashMap<>();
    private final Set<String> abDevices = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> abGroupsSet = new ConcurrentHashMap<>();
    private final AtomicLong nextMsgId = new AtomicLong(1000);

    ServicesRoutes(File catalogueFile) throws IOException {
        File data = new File(catalogueFile.getParentFile(), "services.json");
        JsonObject root = new JsonObject();
        if (data.isFile()) {
            try (Reader r = Files.newBufferedReader(data.toPath(), StandardCharsets.UTF_8)) {
                root = JsonParser.parseReader(r).getAsJsonObject();
            }
        }
        abTests = root.has("abTests") ? root.getAsJsonArray("abTests") : new JsonArray();
    }

    /** Queues a push message (its payload JSON text) for the device holding the token; answers its msgId. */
    long queuePushMessage(String token, String payload) {
        long id = nextMsgId.incrementAndGet();
        JsonObject msg = new JsonObject();
        msg.addProperty("msgId", id);
        msg.addProperty("pushId", id);
        msg.addProperty("payload", payload);
        messagesByToken.computeIfAbsent(token, k -> new ArrayList<>()).add(msg);
        return id;
    }

    /** Whether a WUP packet is the app's push token bind. */
    static boolean handlesWup(byte[] packet) {
        JceInputStream in = new JceInputStream(packet);
        return "commui".equals(in.readString(0, false)) && "pushBind".equals(in.readString(1, false));
    }

    /** commui.pushBind: keeps the request's token for its device and channel; answers code 0, -400 without one. */
    byte[] pushBind(byte[] packet) {
        PushBindReq req = new PushBindReq();
        req.readFrom(new JceInputStream(new JceInputStream(packet).read(new byte[0], 2, true)));
        int code = -400;
        if (req.tId != null && req.sDeviceToken != null && !req.sDeviceToken.isEmpty()) {
            boundTokens.put(req.tId.sGuid + "/" + req.iPlatform, req.sDeviceToken);
            code = 0;
        }
        JceOutputStream os = new JceOutputStream();
        os.write(code, 0);
        os.write(new PushBindRsp().toByteArray(), 1);
        return os.toByteArray();
    }

    /** The device token the app bound for the device (its guid) on a channel (iPlatform), or null. */
    String boundPushToken(String deviceId, int platform) {
        return boundTokens.get(deviceId + "/" + platform);
    }

    /** The push token the server gave the device, or null. */
    String pushToken(String deviceId) {
        return tokensByDevice.get(deviceId);
    }

    /** Answers a /push/ call; false when the path is none of the push server's. */
    boolean handlePush(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith("/push/")) {
            return false;
        }
        JsonObject body;
        int status = 200;
        switch (path) {
            case "/push/PushLogin": {
                JsonObject req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                String hdid = req.has("hdid") ? req.get("hdid").getAsString() : "";
                if (hdid.isEmpty()) {
                    body = resCode(400, "no hdid");
                    break;
                }
                String token = tokensByDevice.computeIfAbsent(hdid, k -> "yyt-" + Integer.toHexString(k.hashCode()) + "-" + (tokensByDevice.size() + 1));
                body = resCode(200, "ok");
                body.addProperty("tokenID", token);
                break;
            }
            case "/push/UnRegPushApp": {
                JsonObject req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                String token = req.has("tokenID") ? req.get("tokenID").getAsString() : "";
                body = tokensByDevice.containsValue(token) ? resCode(200, "ok") : resCode(404, "unknown token");
                break;
            }
            case "/push/pullMsg": {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                String token = tokensByDevice.get(q.getOrDefault("deviceId", ""));
                List<JsonObject> queued = token == null ? null : messagesByToken.remove(token);
                JsonArray msgs = new JsonArray();
                if (queued != null) {
                    queued.forEach(msgs::add);
                }
                body = resCode(200, "ok");
                JsonObject data = new JsonObject();
                data.addProperty("delaySec", 15);
                data.addProperty("msgs", msgs.toString());
                body.add("data", data);
                break;
            }
            default:
                status = 404;
                body = resCode(404, "no such push call");
        }
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
        return true;
    }

    /** Puts every device in the group of the experiment (its field), as a test asks. */
    void setAbGroup(String field, int group) {
        abGroupsSet.put(field, group);
    }

    /** r=vfly/ckAbInfo: the device's groups, in the shape of ABTestDataRsp. */
    JsonObject abInfo(HttpExchange ex) {
        String device = ex.getRequestHeaders().getFirst("dw-deviceid");
        JsonObject reply = new JsonObject();
        if (device == null || device.isEmpty()) {
            reply.addProperty("code", -400);
            reply.addProperty("msg", "no device id");
            return reply;
        }
        JsonObject data = new JsonObject();
        for (JsonElement e : abTests) {
            JsonObject test = e.getAsJsonObject();
            JsonArray groups = test.getAsJsonArray("groups");
            int index = Math.floorMod((device + ":" + test.get("field").getAsString()).hashCode(), groups.size());
            String field = test.get("field").getAsString();
            data.add(field, abGroupsSet.containsKey(field) ? new JsonPrimitive(abGroupsSet.get(field)) : groups.get(index));
        }
        data.addProperty("is_new_user", abDevices.add(device) ? 1 : 0);
        reply.addProperty("code", 1);
        reply.addProperty("msg", "ok");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject resCode(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("resCode", code);
        o.addProperty("msg", msg);
        return o;
    }
}
