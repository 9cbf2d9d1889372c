package stubserver;

import static stubserver.StubServer.str;
import com.ai.fly.base.wup.VF.CommentInfoReq;
import com.ai.fly.base.wup.VF.CommentInfoRsp;
import com.ai.fly.base.wup.VF.CommentWrap;
import com.ai.fly.base.wup.VF.FavorMomentListReq;
import com.ai.fly.base.wup.VF.FavorMomentListRsp;
import com.ai.fly.base.wup.VF.MomListByCateReq;
import com.ai.fly.base.wup.VF.MomListByCateRsp;
import com.ai.fly.base.wup.VF.MomentDetailReq;
import com.ai.fly.base.wup.VF.MomentDetailRsp;
import com.ai.fly.base.wup.VF.MomentListReq;
import com.ai.fly.base.wup.VF.MomentListRsp;
import com.ai.fly.base.wup.VF.MomentWrap;
import com.ai.fly.base.wup.VF.PostMomentFavorReq;
import com.ai.fly.base.wup.VF.PostMomentFavorRsp;
import com.ai.fly.base.wup.VF.PostCommentReq;
import com.ai.fly.base.wup.VF.PostCommentRsp;
import com.ai.fly.base.wup.VF.PostMomentReq;
import com.ai.fly.base.wup.VF.PostMomentRsp;
import com.ai.fly.base.wup.VF.OperAdInfo;
import com.ai.fly.base.wup.VF.RemoveCommentReq;
import com.ai.fly.base.wup.VF.RemoveCommentRsp;
import com.ai.fly.base.wup.VF.RemoveMomentReq;
import com.ai.fly.base.wup.VF.ReportEvilReq;
import com.ai.fly.base.wup.VF.ReportEvilRsp;
import com.ai.fly.base.wup.VF.RemoveMomentRsp;
import com.ai.fly.base.wup.VF.UserBase;
import com.ai.fly.base.wup.VF.VideoBase;
import com.ai.fly.base.wup.VF.ReportVideoBrowseReq;
import com.ai.fly.base.wup.VF.ReportVideoDownloadReq;
import com.ai.fly.base.wup.VF.ReportVideoPlayReq;
import com.ai.fly.base.wup.VF.ShareVideoReq;
import com.ai.fly.base.wup.VF.VideoBrowseInfo;
import com.ai.fly.base.wup.ZCOMM.ReportEventReq;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The WUP half of the stand-in server: the status-video ("moment") calls the app's WUP client
 * (app.http.wup.WupConverters) posts to "/". A request packet is servant (tag 0), function (tag 1)
 * and the JCE request struct (tag 2); the reply is the result code (tag 0) and the JCE response
 * struct (tag 1). The moments come from the catalogue's "moments" array; favour counts live here
 * and change with postMomentFavor. The caller is the user id the app's WUP header carries
 * ("dw-uid", 0 when signed out): favours are kept per caller, and comments and posts are the
 * caller's (with the nickname and icon of their account, {@link #users}). Relative media paths ("/media/...") are answered as URLs on
 * this server.
 * <ul>
 * <li>getMomentList (lNextId paging, {@link #PAGE_SIZE} a page; with lExtId set, that user's
 * moments only; else the moments of the language the request's user id names (sLang; a moment's
 * "lang"), all when none is chosen), getMomListByCate (iCate filter), getFavorMomentList (the favoured moments),
 * answering lNextId = id of the first moment of the next page, or -1 at the end;</li>
 * <li>getMomentDetail (by lMomId; code -404 when unknown);</li>
 * <li>postMomentFavor (iOp 1 favour, 2 unfavour; one favour per moment and caller; each wrap's
 * iOperate says whether the caller favours it); getFavorMomentList lists the favours of lExId, else
 * of the caller;</li>
 * <li>removeMoment (the moment leaves every list and its detail; code -404 when unknown);</li>
 * <li>getCommentList (newest first, {@link #COMMENT_PAGE} a page, lNextId paging like the moments),
 * postComment (a comment or a reply; empty text is refused with -400), removeComment, each moment's
 * comment count following its comments;</li>
 * <li>reportEvil (a report of a known moment is counted; -404 otherwise).</li>
 * <li>getMultiLangList: the feed's languages (moments.json "languages"), the language button shown
 * when there are any.</li>
 * <li>postMoment: the posted video (already uploaded: its URLs, size, material) becomes a new moment
 * at the top of every list, answered with its wrap; a request without a video URL is refused with -400;</li>
 * <li>the promo entries ("operAds" of moments.json) on the home list's first page, each at its
 * position as a wrap of type 1 with its OperAdInfo (type 0 jump URL, 1 the promo channel, 2 preview).</li>
 * <li>the app's statistics reports, answered by a bare result code: reportEvent (commui; kept with
 * its caller id, -400 when it has no type), reportVideoPlay / reportVideoDownload / reportShareVideo
 * (counted per known moment, -404 otherwise), reportPushStatus (counted per message id), reportVideoBrowse (each known moment of the batch is
 * counted; the code is how many were).</li>
 * </ul>
 */
final class WupMoments {

    static final int PAGE_SIZE = 6;
    static final int COMMENT_PAGE = 10;

    private final JsonArray moments;
    private final Map<Long, Integer> favorCounts = new ConcurrentHashMap<>();
    /** The callers (user ids) who favour each moment. */
    private final Map<Long, Set<Long>> favored = new ConcurrentHashMap<>();
    /** The feed's languages (moments.json "languages": code, eng, name); MomentLinks sets them. */
    JsonArray languages = new JsonArray();
    /** The account behind a user id (nickname and icon), null when unknown; StubServer sets it. */
    java.util.function.LongFunction<UserBase> users = uid -> null;
    private final Set<Long> removed = ConcurrentHashMap.newKeySet();
    private final Map<Long, List<CommentWrap>> comments = new ConcurrentHashMap<>();
    private final Map<Long, Integer> reports = new ConcurrentHashMap<>();
    private final AtomicLong nextCommentId = new AtomicLong(9001);
    final List<ReportEventReq> events = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Map<String, Integer> videoReports = new ConcurrentHashMap<>();

    private final JsonArray operAds;
    private final List<JsonObject> posted = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final AtomicLong nextMomentId = new AtomicLong(800001);

    WupMoments(JsonArray moments, JsonArray operAds) {
        this.moments = moments;
        this.operAds = operAds;
    }

    /** Answers one WUP packet; base is this server's URL, for relative media paths; uid the "dw-uid" header. */
    byte[] handle(byte[] packet, String base, String uid) {
        long caller;
        try {
            caller = uid == null ? 0 : Long.parseLong(uid.trim());
        } catch (NumberFormatException e) {
            caller = 0;
        }
        return handle(packet, base, caller);
    }

    private byte[] handle(byte[] packet, String base, long caller) {
        JceInputStream is = new JceInputStream(packet);
        String function = is.readString(1, false);
        byte[] body = is.read(new byte[0], 2, false);
        JceStruct rsp;
        int code = 0;
        switch (function == null ? "" : function) {
            case "getMomentList": {
                MomentListReq req = read(new MomentListReq(), body);
                MomentListRsp r = new MomentListRsp();
                r.vMomWrap = new ArrayList<>();
                List<JsonObject> list = all(null);
                String lang = req.tId == null || req.tId.sLang == null ? "" : req.tId.sLang;
                if (req.lExtId > 0) {
                    list.removeIf(m -> !m.has("uid") || m.get("uid").getAsLong() != req.lExtId);
                } else if (!lang.isEmpty()) {
                    list.removeIf(m -> m.has("lang") && !lang.equals(str(m, "lang")));
                }
                r.lNextId = page(list, req.lNextId, r.vMomWrap, base, caller);
                if (req.lExtId <= 0 && req.lNextId <= 0) {
                    for (JsonElement e : operAds) {
                        JsonObject ad = e.getAsJsonObject();
                        r.vMomWrap.add(Math.min(r.vMomWrap.size(), intOf(ad, "position")), operAd(ad, base));
                    }
                }
                rsp = r;
                break;
            }
            case "postMoment": {
                PostMomentReq req = read(new PostMomentReq(), body);
                PostMomentRsp r = new PostMomentRsp();
                if (req.tVideo == null || req.tVideo.sVideoUrl == null || req.tVideo.sVideoUrl.isEmpty()) {
                    code = -400;
                    r.sMsg = "no video";
                } else {
                    JsonObject m = new JsonObject();
                    m.addProperty("id", nextMomentId.getAndIncrement());
                    m.addProperty("video", req.tVideo.sVideoUrl);
                    m.addProperty("cover", req.tVideo.sCoverUrl);
                    m.addProperty("width", req.tVideo.iWidth);
                    m.addProperty("height", req.tVideo.iHeight);
                    m.addProperty("duration", req.tVideo.iDuration);
                    m.addProperty("material_id", req.sMaterialId);
                    m.addProperty("material_type", req.sMaterialType);
                    m.addProperty("uid", caller);
                    UserBase user = users.apply(caller);
                    m.addProperty("nickname", user == null ? "" : user.sNickname);
                    posted.add(0, m);
                    r.tMomWrap = wrap(m, base, caller);
                    r.sMsg = "posted";
                }
                rsp = r;
                break;
            }
            case "getMultiLangList": {
                com.ai.fly.base.wup.VF.MultiLangRsp r = new com.ai.fly.base.wup.VF.MultiLangRsp();
                r.vMultiLang = new ArrayList<>();
                for (JsonElement e : languages) {
                    JsonObject l = e.getAsJsonObject();
                    com.ai.fly.base.wup.VF.MultiLangBase b = new com.ai.fly.base.wup.VF.MultiLangBase();
                    b.sLangCode = str(l, "code");
                    b.sLangEng = str(l, "eng");
                    b.sLang = str(l, "name");
                    r.vMultiLang.add(b);
                }
                r.bBtnVisible = !r.vMultiLang.isEmpty();
                rsp = r;
                break;
            }
            case "getFavorMomentList": {
                FavorMomentListReq req = read(new FavorMomentListReq(), body);
                FavorMomentListRsp r = new FavorMomentListRsp();
                r.vMomWrap = new ArrayList<>();
                List<JsonObject> list = all(null);
                long whose = req.lExId > 0 ? req.lExId : caller;
                list.removeIf(m -> !favorsOf(m.get("id").getAsLong()).contains(whose));
                r.lNextId = page(list, req.lNextId, r.vMomWrap, base, caller);
                rsp = r;
                break;
            }
            case "getMomListByCate": {
                MomListByCateReq req = read(new MomListByCateReq(), body);
                MomListByCateRsp r = new MomListByCateRsp();
                r.vMomWrap = new ArrayList<>();
                r.lNextId = page(all(req.iCate), req.lNextId, r.vMomWrap, base, caller);
                rsp = r;
                break;
            }
            case "getMomentDetail": {
                MomentDetailReq req = read(new MomentDetailReq(), body);
                MomentDetailRsp r = new MomentDetailRsp();
                for (JsonObject m : all(null)) {
                    if (m.get("id").getAsLong() == req.lMomId) {
                        r.tMomWrap = wrap(m, base, caller);
                    }
                }
                code = r.tMomWrap == null ? -404 : 0;
                rsp = r;
                break;
            }
            case "postMomentFavor": {
                PostMomentFavorReq req = read(new PostMomentFavorReq(), body);
                PostMomentFavorRsp r = new PostMomentFavorRsp();
                JsonObject m = null;
                for (JsonObject o : all(null)) {
                    if (o.get("id").getAsLong() == req.lMomId) {
                        m = o;
                    }
                }
                if (m == null) {
                    code = -404;
                    r.sMsg = "no such video";
                } else if (req.iOp != 1 && req.iOp != 2) {
                    code = -400;
                    r.sMsg = "bad operation " + req.iOp;
                } else {
                    boolean favor = req.iOp == 1;
                    Set<Long> favors = favorsOf(req.lMomId);
                    synchronized (favors) {
                        if (favor ? favors.add(caller) : favors.remove(caller)) {
                            favorCounts.put(req.lMomId, favorCount(m) + (favor ? 1 : -1));
                        }
                    }
                    r.sMsg = favor ? "favored" : "unfavored";
                }
                rsp = r;
                break;
            }
            case "removeMoment": {
                RemoveMomentReq req = read(new RemoveMomentReq(), body);
                boolean known = false;
                for (JsonObject m : all(null)) {
                    known |= m.get("id").getAsLong() == req.lMomId;
                }
                if (known) {
                    removed.add(req.lMomId);
                }
                code = known ? 0 : -404;
                rsp = new RemoveMomentRsp();
                break;
            }
            case "getCommentList": {
                CommentInfoReq req = read(new CommentInfoReq(), body);
                CommentInfoRsp r = new CommentInfoRsp();
                r.vComment = new ArrayList<>();
                if (moment(req.lMomId) == null) {
                    code = -404;
                    r.lNextId = -1;
                } else {
                    List<CommentWrap> list = commentsOf(req.lMomId);
                    synchronized (list) {
                        int start = 0;
                        if (req.lNextId > 0) {
                            start = list.size();
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).lCommId == req.lNextId) {
                                    start = i;
                                    break;
                                }
                            }
                        }
                        int end = Math.min(list.size(), start + COMMENT_PAGE);
                        r.vComment.addAll(list.subList(start, end));
                        r.lNextId = end < list.size() ? list.get(end).lCommId : -1;
                    }
                }
                rsp = r;
                break;
            }
            case "postComment": {
                PostCommentReq req = read(new PostCommentReq(), body);
                PostCommentRsp r = new PostCommentRsp();
                if (moment(req.lMomId) == null) {
                    code = -404;
                } else if (req.sContent == null || req.sContent.trim().isEmpty()) {
                    code = -400;
                } else {
                    CommentWrap c = new CommentWrap();
                    c.lCommId = nextCommentId.getAndIncrement();
                    c.lMomId = req.lMomId;
                    c.sContent = req.sContent.trim();
                    c.iPostTime = (int) (System.currentTimeMillis() / 1000);
                    UserBase user = users.apply(caller);
                    c.lUid = caller;
                    c.sNickname = user == null || user.sNickname == null || user.sNickname.isEmpty() ? "Guest" : user.sNickname;
                    c.sIconUrl = user == null || user.sIcon == null ? "" : user.sIcon;
                    c.lParentCommId = req.lParentCommId;
                    c.lReplyToUid = req.lReplyToUid;
                    List<CommentWrap> list = commentsOf(req.lMomId);
                    synchronized (list) {
                        for (CommentWrap parent : list) {
                            if (parent.lCommId == req.lParentCommId) {
                                c.sReplyToNickname = parent.sNickname;
                            }
                        }
                        list.add(0, c);
                    }
                    r.lCommId = c.lCommId;
                }
                rsp = r;
                break;
            }
            case "removeComment": {
                RemoveCommentReq req = read(new RemoveCommentReq(), body);
                RemoveCommentRsp r = new RemoveCommentRsp();
                boolean gone = false;
                List<CommentWrap> list = commentsOf(req.lMomId);
                synchronized (list) {
                    for (int i = 0; i < list.size() && !gone; i++) {
                        if (list.get(i).lCommId == req.lCommId) {
                            list.remove(i);
                            gone = true;
                        }
                    }
                }
                code = gone ? 0 : -404;
                r.lCommId = req.lCommId;
                rsp = r;
                break;
            }
            case "reportEvil": {
                ReportEvilReq req = read(new ReportEvilReq(), body);
                ReportEvilRsp r = new ReportEvilRsp();
                if (moment(req.lId) == null) {
                    code = -404;
                    r.sMsg = "no such video";
                } else {
                    reports.merge(req.lId, 1, Integer::sum);
                    r.sMsg = "reported";
                }
                rsp = r;
                break;
            }
            case "reportEvent": {
                ReportEventReq req = read(new ReportEventReq(), body);
                if (req.sType == null || req.sType.isEmpty()) {
                    return reply(-400, null);
                }
                events.add(req);
                return reply(0, null);
            }
            case "reportVideoPlay":
                return reply(countVideoReport(function, read(new ReportVideoPlayReq(), body).lMomId), null);
            case "reportVideoDownload":
                return reply(countVideoReport(function, read(new ReportVideoDownloadReq(), body).lMomId), null);
            case "reportShareVideo":
                return reply(countVideoReport(function, read(new ShareVideoReq(), body).lMomId), null);
            case "reportPushStatus": {
                com.ai.fly.base.wup.VF.PushStatusReq req = read(new com.ai.fly.base.wup.VF.PushStatusReq(), body);
                videoReports.merge(function + ":" + req.lMessageId, 1, Integer::sum);
                return reply(0, null);
            }
            case "reportVideoBrowse": {
                ReportVideoBrowseReq req = read(new ReportVideoBrowseReq(), body);
                int counted = 0;
                for (VideoBrowseInfo info : req.vBrowseInfo == null ? new ArrayList<VideoBrowseInfo>() : req.vBrowseInfo) {
                    counted += countVideoReport(function, info.lMomId) == 0 ? 1 : 0;
                }
                return reply(counted, null);
            }
            default:
                return reply(-404, null);
        }
        return reply(code, rsp);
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

    /** The posted moments (newest first), then the catalogue's, of category cate when given. */
    private List<JsonObject> all(Integer cate) {
        List<JsonObject> list = new ArrayList<>();
        List<JsonObject> every = new ArrayList<>(posted);
        for (JsonElement e : moments) {
            every.add(e.getAsJsonObject());
        }
        for (JsonObject m : every) {
            if (removed.contains(m.get("id").getAsLong())) {
                continue;
            }
            if (cate == null || cate == 0 || (m.has("cate") && m.get("cate").getAsInt() == cate)) {
                list.add(m);
            }
        }
        return list;
    }

    /** Fills out with the page starting at moment id nextId (0 = first); returns the next page's id or -1. */
    private long page(List<JsonObject> list, long nextId, List<MomentWrap> out, String base, long caller) {
        int start = 0;
        if (nextId > 0) {
            start = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).get("id").getAsLong() == nextId) {
                    start = i;
                    break;
                }
            }
        }
        int end = Math.min(list.size(), start + PAGE_SIZE);
        for (int i = start; i < end; i++) {
            out.add(wrap(list.get(i), base, caller));
        }
        return end < list.size() ? list.get(end).get("id").getAsLong() : -1;
    }

    private JsonObject moment(long id) {
        for (JsonObject m : all(null)) {
            if (m.get("id").getAsLong() == id) {
                return m;
            }
        }
        return null;
    }

    private Set<Long> favorsOf(long momentId) {
        return favored.computeIfAbsent(momentId, k -> ConcurrentHashMap.newKeySet());
    }

    private List<CommentWrap> commentsOf(long momentId) {
        return comments.computeIfAbsent(momentId, k -> new ArrayList<>());
    }

    /** Counts one statistics report (action) of a known moment: 0, or -404 for an unknown moment. */
    private int countVideoReport(String action, long momentId) {
        if (moment(momentId) == null) {
            return -404;
        }
        videoReports.merge(action + ":" + momentId, 1, Integer::sum);
        return 0;
    }

    /** How many statistics reports of this action a moment has had (for tests). */
    int videoReportCount(String action, long momentId) {
        return videoReports.getOrDefault(action + ":" + momentId, 0);
    }

    /** How many reports a moment has had (for tests). */
    int reportCount(long momentId) {
        return reports.getOrDefault(momentId, 0);
    }

    private int favorCount(JsonObject m) {
        Integer n = favorCounts.get(m.get("id").getAsLong());
        return n != null ? n : intOf(m, "favor");
    }

    private MomentWrap wrap(JsonObject m, String base, long caller) {
        MomentWrap w = new MomentWrap();
        w.lMomId = m.get("id").getAsLong();
        w.iWrapType = 0;
        w.lUid = m.has("uid") ? m.get("uid").getAsLong() : 0;
        w.sMaterialId = str(m, "material_id");
        w.sMaterialType = str(m, "material_type");
        w.iFavorNum = favorCount(m);
        w.iShareNum = intOf(m, "share");
        w.iDownloadNum = intOf(m, "download");
        w.iCommentNum = intOf(m, "comment") + commentsOf(w.lMomId).size();
        w.iOperate = favorsOf(w.lMomId).contains(caller) ? 1 : 0;
        VideoBase v = new VideoBase();
        v.sVideoUrl = url(str(m, "video"), base);
        v.sCoverUrl = url(str(m, "cover"), base);
        v.sOrigPicUrl = v.sCoverUrl;
        v.iWidth = intOf(m, "width");
        v.iHeight = intOf(m, "height");
        v.iDuration = intOf(m, "duration");
        w.tVideo = v;
        w.tUserInfo = new UserBase(w.lUid, str(m, "nickname"), "", 0);
        return w;
    }

    /** A promo entry as the feed carries it: wrap type 1 with its OperAdInfo. */
    private static MomentWrap operAd(JsonObject ad, String base) {
        MomentWrap w = new MomentWrap();
        w.lMomId = ad.get("id").getAsLong();
        w.iWrapType = 1;
        OperAdInfo info = new OperAdInfo();
        info.iType = intOf(ad, "type");
        info.lId = ad.has("channel") ? ad.get("channel").getAsLong() : w.lMomId;
        info.sTitle = str(ad, "title");
        info.sCoverUrl = url(str(ad, "cover"), base);
        info.sJumpUrl = str(ad, "jump");
        w.tOperAd = info;
        return w;
    }

    /** The video URL of a known moment, or null. */
    String videoUrlOf(long id) {
        JsonObject m = moment(id);
        return m == null ? null : str(m, "video");
    }

    private static String url(String path, String base) {
        return path.startsWith("/") ? base + path : path;
    }

    private static int intOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }
}
