package stubserver;

import static stubserver.StubServer.str;
import com.ai.fly.base.wup.VF.LaunchReq;
import com.ai.fly.base.wup.VF.LaunchRsp;
import com.ai.fly.base.wup.VF.LoginReq;
import com.ai.fly.base.wup.VF.LoginRsp;
import com.ai.fly.base.wup.VF.LogoutReq;
import com.ai.fly.base.wup.VF.LogoutRsp;
import com.ai.fly.base.wup.VF.Notification;
import com.ai.fly.base.wup.VF.NotificationAmountReq;
import com.ai.fly.base.wup.VF.NotificationAmountRsp;
import com.ai.fly.base.wup.VF.NotificationListReq;
import com.ai.fly.base.wup.VF.NotificationListRsp;
import com.ai.fly.base.wup.VF.SetUserInfoReq;
import com.ai.fly.base.wup.VF.SetUserInfoRsp;
import com.ai.fly.base.wup.VF.UserBase;
import com.ai.fly.base.wup.VF.UserId;
import com.ai.fly.base.wup.VF.UserInfoReq;
import com.ai.fly.base.wup.VF.UserInfoRsp;
import com.ai.fly.base.wup.VF.UserProfile;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The account half of the stand-in server: the WUP calls of the mvui servant that LoginServiceImpl,
 * UserServiceInternal and MainServiceInternalImpl (vfui launch) post to "/". Packets are decoded as in
 * {@link WupMoments}. It keeps its users (by sign-in method and open id), their profiles, the
 * tokens of the signed-in sessions and each user's notifications; account.json (next to the
 * catalogue) gives the users and messages it starts with and the MCC → country table of launch.
 * <ul>
 * <li>login: an empty open id is refused with -1; an unknown account becomes a new user (iNew 1, no
 * nickname yet, so the app asks setUserInfo for its profile); a known one is answered its profile.
 * Each login hands out a new token. Every profile answers rank 0 (not a member).</li>
 * <li>setUserInfo (token of the caller): saves nickname and icon and answers the saved base;
 * -403 without a valid token. getUserInfo (lUid): that user's profile, -404 when unknown.
 * logout: the token stops being valid.</li>
 * <li>getNotificationList (iSrc 2 comments, 4 likes; newest first, {@link #PAGE} a page, lNextId the
 * cursor, -1 at the end): the caller's notifications, which are then read;
 * getNotificationAmount: how many are unread. Both -403 without a valid token.</li>
 * <li>launch: the country of the SIM operator's MCC, else the country the caller's id names.</li>
 * <li>the PHP feedback form ({@link #feedback}), kept with what it was sent, and the festival
 * reminders ({@link #festivals}), the subscription goods ({@link #goods}, {@link #goodsPage}).</li>
 * </ul>
 */
final class WupAccount {

    static final int PAGE = 10;

    private static final class User {
        final long uid;
        final int method;
        final String openId;
        String nickname = "";
        String icon = "";

        User(long uid, int method, String openId) {
            this.uid = uid;
            this.method = method;
            this.openId = openId;
        }
    }

    private final Map<String, User> byAccount = new ConcurrentHashMap<>();
    private final Map<Long, User> byUid = new ConcurrentHashMap<>();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final List<JsonObject> messages = new CopyOnWriteArrayList<>();
    private final Map<JsonObject, Boolean> read = new ConcurrentHashMap<>();
    private final JsonObject mcc;
    private final JsonArray festivals;
    private final JsonObject goods;
    private final JsonArray goodsPages;
    private final AtomicLong nextUid = new AtomicLong(100001);
    private volatile String base = "";
    final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<>();

    WupAccount(File data) throws IOException {
        JsonObject root = new JsonObject();
        if (data.isFile()) {
            try (Reader r = Files.newBufferedReader(data.toPath(), StandardCharsets.UTF_8)) {
                root = JsonParser.parseReader(r).getAsJsonObject();
            }
        }
        mcc = root.has("mcc") ? root.getAsJsonObject("mcc") : new JsonObject();
        festivals = array(root, "festivals");
        goods = root.has("goods") ? root.getAsJsonObject("goods") : null;
        goodsPages = array(root, "goodsPages");
        for (JsonElement e : array(root, "users")) {
            JsonObject u = e.getAsJsonObject();
            User user = new User(u.get("uid").getAsLong(), u.get("method").getAsInt(), u.get("open_id").getAsString());
            user.nickname = str(u, "nickname");
            user.icon = str(u, "icon");
            add(user);
            nextUid.set(Math.max(nextUid.get(), user.uid + 1));
        }
        for (JsonElement e : array(root, "messages")) {
            messages.add(e.getAsJsonObject());
        }
    }

    private static final java.util.Set<String> FUNCTIONS = java.util.Set.of("login", "logout", "setUserInfo",
            "getUserInfo", "getNotificationList", "getNotificationAmount", "launch");

    /** Whether the packet is a call this class answers. */
    static boolean handles(byte[] packet) {
        return FUNCTIONS.contains(new JceInputStream(packet).readString(1, false));
    }

    byte[] handle(byte[] packet, String base) {
        this.base = base;
        JceInputStream is = new JceInputStream(packet);
        String function = is.readString(1, false);
        byte[] body = is.read(new byte[0], 2, false);
        switch (function) {
            case "login":
                return login(read(new LoginReq(), body));
            case "logout": {
                LogoutReq req = read(new LogoutReq(), body);
                if (req.tId != null && req.tId.sToken != null) {
                    tokens.remove(req.tId.sToken);
                }
                return reply(0, new LogoutRsp());
            }
            case "setUserInfo": {
                SetUserInfoReq req = read(new SetUserInfoReq(), body);
                User user = caller(req.tId);
                if (user == null) {
                    return reply(-403, null);
                }
                if (req.tBase != null) {
                    user.nickname = req.tBase.sNickname == null ? "" : req.tBase.sNickname;
                    user.icon = req.tBase.sIcon == null ? "" : req.tBase.sIcon;
                }
                SetUserInfoRsp rsp = new SetUserInfoRsp();
                rsp.tBase = base(user);
                return reply(0, rsp);
            }
            case "getUserInfo": {
                User user = byUid.get(read(new UserInfoReq(), body).lUid);
                if (user == null) {
                    return reply(-404, null);
                }
                UserInfoRsp rsp = new UserInfoRsp();
                rsp.tProfile = profile(user);
                return reply(0, rsp);
            }
            case "getNotificationList":
                return notifications(read(new NotificationListReq(), body));
            case "getNotificationAmount": {
                User user = caller(read(new NotificationAmountReq(), body).tId);
                if (user == null) {
                    return reply(-403, null);
                }
                NotificationAmountRsp rsp = new NotificationAmountRsp();
                for (JsonObject m : messages) {
                    if (m.get("to").getAsLong() == user.uid && !read.containsKey(m)) {
                        rsp.iAmount++;
                    }
                }
                return reply(0, rsp);
            }
            default:
                return launch(read(new LaunchReq(), body));
        }
    }

    private byte[] login(LoginReq req) {
        if (req.sOpenId == null || req.sOpenId.isEmpty()) {
            return reply(-1, null);
        }
        String key = req.iLoginMethod + ":" + req.sOpenId;
        LoginRsp rsp = new LoginRsp();
        User user = byAccount.get(key);
        if (user == null) {
            user = new User(nextUid.getAndIncrement(), req.iLoginMethod, req.sOpenId);
            add(user);
            rsp.iNew = 1;
        }
        rsp.sToken = UUID.randomUUID().toString();
        tokens.put(rsp.sToken, user.uid);
        rsp.tProfile = profile(user);
        rsp.sMsg = rsp.iNew > 0 ? "registered" : "ok";
        return reply(0, rsp);
    }

    private byte[] notifications(NotificationListReq req) {
        User user = caller(req.tId);
        if (user == null) {
            return reply(-403, null);
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject m : messages) {
            if (m.get("to").getAsLong() == user.uid && m.get("src").getAsInt() == req.iSrc
                    && (req.iOnlyUnread == 0 || !read.containsKey(m))) {
                mine.add(m);
            }
        }
        mine.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        int from = 0;
        if (req.lNextId > 0) {
            while (from < mine.size() && mine.get(from).get("id").getAsLong() != req.lNextId) {
                from++;
            }
        }
        NotificationListRsp rsp = new NotificationListRsp();
        rsp.vNotification = new ArrayList<>();
        int end = Math.min(mine.size(), from + PAGE);
        for (JsonObject m : mine.subList(from, end)) {
            rsp.vNotification.add(notification(m));
            read.put(m, true);
        }
        rsp.lNextId = end < mine.size() ? mine.get(end).get("id").getAsLong() : -1;
        return reply(0, rsp);
    }

    private Notification notification(JsonObject m) {
        Notification n = new Notification();
        n.lId = m.get("id").getAsLong();
        n.lUid = m.get("from").getAsLong();
        User from = byUid.get(n.lUid);
        n.sNickname = from == null ? "" : from.nickname;
        n.sIconUrl = from == null ? "" : url(from.icon);
        n.lMomId = m.has("moment") ? m.get("moment").getAsLong() : 0;
        n.sPicUrl = url(str(m, "cover"));
        n.sMessage = str(m, "message");
        n.sContent = str(m, "content");
        n.iPostTime = m.has("time") ? m.get("time").getAsInt() : 0;
        n.iTag = m.has("removed") && m.get("removed").getAsBoolean() ? -1 : 0;
        return n;
    }

    private byte[] launch(LaunchReq req) {
        LaunchRsp rsp = new LaunchRsp();
        String operator = req.sSimOperator == null ? "" : req.sSimOperator;
        if (operator.length() >= 3 && mcc.has(operator.substring(0, 3))) {
            rsp.sCountry = mcc.get(operator.substring(0, 3)).getAsString();
        } else if (req.tId != null && req.tId.sCountry != null) {
            rsp.sCountry = req.tId.sCountry;
        }
        return reply(0, rsp);
    }

    /**
     * The feedback form (PHP {@code r=Index/feedBack}): kept in {@link #feedbacks} and answered code 1
     * with its number; a form without content is refused with -400.
     */
    JsonObject feedback(Map<String, String> form) {
        JsonObject body = new JsonObject();
        if (form.getOrDefault("content", "").trim().isEmpty()) {
            body.addProperty("code", -400);
            body.addProperty("msg", "no content");
            return body;
        }
        feedbacks.add(form);
        body.addProperty("code", 1);
        body.addProperty("msg", "feedback " + feedbacks.size() + " received");
        return body;
    }

    /**
     * The festival reminders (PHP {@code r=vfly/getFeastAlarmConf}): each festival of account.json
     * ({"name", "desc", "month", "day"}) on its next date from now (09:00 UTC that day, in
     * milliseconds), soonest first, as feast_name / feast_desc / feast_date.
     */
    JsonObject festivals() {
        java.time.ZonedDateTime now = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : festivals) {
            JsonObject f = e.getAsJsonObject();
            java.time.ZonedDateTime date = now.withMonth(f.get("month").getAsInt()).withDayOfMonth(f.get("day").getAsInt())
                    .withHour(9).withMinute(0).withSecond(0).withNano(0);
            if (date.isBefore(now)) {
                date = date.plusYears(1);
            }
            JsonObject out = new JsonObject();
            out.addProperty("feast_name", str(f, "name"));
            out.addProperty("feast_desc", str(f, "desc"));
            out.addProperty("feast_date", date.toInstant().toEpochMilli());
            list.add(out);
        }
        list.sort((a, b) -> Long.compare(a.get("feast_date").getAsLong(), b.get("feast_date").getAsLong()));
        JsonArray data = new JsonArray();
        list.forEach(data::add);
        JsonObject body = new JsonObject();
        body.addProperty("code", 1);
        body.addProperty("msg", "ok");
        body.add("data", data);
        return body;
    }

    /**
     * The subscription goods (PHP {@code r=vfly/getGpGoodsInfo}): the plans of account.json's "goods"
     * (pay_conf, video, pic); -404 when the data has none.
     */
    JsonObject goods() {
        if (goods == null) {
            return StubServer.reply(-404, "no goods");
        }
        JsonObject body = StubServer.reply(1, "ok");
        body.add("data", goods.deepCopy());
        return body;
    }

    /**
     * One page of goods (PHP {@code r=vfly/getGpConfById&type=T&id=I}): the entry of "goodsPages" with
     * that type and id (its pay_conf, video, pic); -404 for a page that is not there.
     */
    JsonObject goodsPage(Map<String, String> q) {
        for (JsonElement e : goodsPages) {
            JsonObject page = e.getAsJsonObject();
            if (String.valueOf(page.get("type").getAsInt()).equals(q.get("type"))
                    && String.valueOf(page.get("id").getAsInt()).equals(q.get("id"))) {
                JsonObject data = new JsonObject();
                for (String key : new String[]{"pay_conf", "video", "pic"}) {
                    data.add(key, page.has(key) ? page.get(key).deepCopy() : new JsonArray());
                }
                JsonObject body = StubServer.reply(1, "ok");
                body.add("data", data);
                return body;
            }
        }
        return StubServer.reply(-404, "no such goods page");
    }

    /** Relative media paths ("/media/...") as URLs on this server. */
    private String url(String path) {
        return path.startsWith("/") ? base + path : path;
    }

    private User caller(UserId id) {
        Long uid = id == null || id.sToken == null ? null : tokens.get(id.sToken);
        return uid == null ? null : byUid.get(uid);
    }

    /** The profile base of a known user (moments show it on the user's comments and posts), else null. */
    UserBase userBase(long uid) {
        User user = byUid.get(uid);
        return user == null ? null : base(user);
    }

    private void add(User user) {
        byAccount.put(user.method + ":" + user.openId, user);
        byUid.put(user.uid, user);
    }

    private UserBase base(User user) {
        UserBase b = new UserBase();
        b.lUid = user.uid;
        b.sNickname = user.nickname;
        b.sIcon = url(user.icon);
        return b;
    }

    private UserProfile profile(User user) {
        UserProfile p = new UserProfile();
        p.tBase = base(user);
        // rank 0 for every account: no purchase is verified here, so no data makes a member
        p.iRank = 0;
        return p;
    }

    private static <T extends JceStruct> T read(T struct, byte[] body) {
        if (body != null && body.length > 0) {
            struct.readFrom(new JceInputStream(body));
        }
        return struct;
    }

    private static byte[] reply(int code, JceStruct rsp) {
        JceOutputStream os = new JceOutputStream();
        os.write(code, 0);
        if (rsp != null) {
            os.write(rsp.toByteArray(), 1);
        }
        return os.toByteArray();
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }
}
