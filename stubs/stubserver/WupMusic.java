package stubserver;

import static stubserver.StubServer.str;
import com.bi.musicstore.music.ZCOMM.Music;
import com.bi.musicstore.music.ZCOMM.MusicListReq;
import com.bi.musicstore.music.ZCOMM.MusicListRsp;
import com.bi.musicstore.music.ZCOMM.MusicMenu;
import com.bi.musicstore.music.ZCOMM.MusicMenuRsp;
import com.bi.musicstore.music.ZCOMM.PostMusicReq;
import com.bi.musicstore.music.ZCOMM.PostMusicRsp;
import com.bi.musicstore.music.ZCOMM.SearchMusicReq;
import com.bi.musicstore.music.ZCOMM.SearchMusicRsp;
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
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The music store half of the stand-in server: the WUP calls of MusicServerApi (servant commui)
 * posted to "/", decoded as in {@link WupMoments}, answered from the data file music.json next to
 * the catalogue ({"menus": [{"type", "name"}], "tracks": [{"id", "name", "singer", "types": [menu
 * types], "featured", "seconds", "hz", "beats": [ms]}]}) and from what users post:
 * <ul>
 * <li>getMusicMenu: the menus (categories), in file order;</li>
 * <li>getMusicList (iType 0: the featured tracks; else the tracks of that menu type, then the
 * tracks users posted to it), {@link #PAGE_SIZE} a page from the track whose id is lNextId (0: the
 * first), answering lNextId = id of the first track of the next page, or -1 at the end;</li>
 * <li>searchMusic: every track, posted ones included, whose name or singer holds the keyword
 * (case-insensitive); an empty keyword finds nothing;</li>
 * <li>postMusic: keeps the user's uploaded track (its URL must be on this server's file store and
 * its name non-empty, else -400) under a new id in {@link #UPLOADED_TYPE}; answers code 0.</li>
 * </ul>
 * Each track's audio is served by {@code r=music/file&id=ID}: a WAV (16-bit mono, 16 kHz) of its
 * "seconds" of a sine tone of "hz"; its beat file by {@code r=music/beat&id=ID}: the "beatList" of
 * its "beats" as MSBeatManager reads it.
 */
final class WupMusic {

    static final int PAGE_SIZE = 10;
    /** The menu type the users' uploaded tracks are listed under. */
    static final int UPLOADED_TYPE = 99;
    private static final Set<String> CALLS = Set.of("getMusicMenu", "getMusicList", "searchMusic", "postMusic");
    private static final int RATE = 16000;

    private final JsonArray menus;
    private final List<JsonObject> tracks = new CopyOnWriteArrayList<>();
    private final AtomicLong nextId = new AtomicLong(5001);

    WupMusic(File catalogueFile) throws IOException {
        File file = new File(catalogueFile.getParentFile(), "music.json");
        JsonObject data = new JsonObject();
        if (file.exists()) {
            try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                data = JsonParser.parseReader(r).getAsJsonObject();
            }
        }
        menus = data.has("menus") ? data.getAsJsonArray("menus") : new JsonArray();
        if (data.has("tracks")) {
            data.getAsJsonArray("tracks").forEach(e -> tracks.add(e.getAsJsonObject()));
        }
    }

    /** Whether the packet is a music store call. */
    static boolean handles(byte[] packet) {
        return CALLS.contains(new JceInputStream(packet).readString(1, false));
    }

    /** The tracks users posted, in order. */
    List<JsonObject> uploaded() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : tracks) {
            if (t.has("uploaded")) {
                list.add(t);
            }
        }
        return list;
    }

    byte[] handle(byte[] packet, String base) {
        JceInputStream is = new JceInputStream(packet);
        String function = is.readString(1, false);
        byte[] body = is.read(new byte[0], 2, false);
        switch (function) {
            case "getMusicMenu": {
                MusicMenuRsp rsp = new MusicMenuRsp();
                rsp.vMenu = new ArrayList<>();
                for (JsonElement e : menus) {
                    MusicMenu m = new MusicMenu();
                    m.iType = e.getAsJsonObject().get("type").getAsInt();
                    m.sName = str(e.getAsJsonObject(), "name");
                    rsp.vMenu.add(m);
                }
                return reply(0, rsp);
            }
            case "getMusicList": {
                MusicListReq req = read(new MusicListReq(), body);
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject t : tracks) {
                    if (req.iType == 0 ? t.has("featured") && t.get("featured").getAsBoolean() : hasType(t, req.iType)) {
                        list.add(t);
                    }
                }
                int from = 0;
                for (int i = 0; req.lNextId > 0 && i < list.size(); i++) {
                    if (list.get(i).get("id").getAsLong() == req.lNextId) {
                        from = i;
                    }
                }
                MusicListRsp rsp = new MusicListRsp();
                rsp.vMusic = new ArrayList<>();
                int end = Math.min(list.size(), from + PAGE_SIZE);
                for (int i = from; i < end; i++) {
                    rsp.vMusic.add(music(list.get(i), base));
                }
                rsp.lNextId = end < list.size() ? list.get(end).get("id").getAsLong() : -1;
                return reply(0, rsp);
            }
            case "searchMusic": {
                SearchMusicReq req = read(new SearchMusicReq(), body);
                String keyword = req.sKeyword == null ? "" : req.sKeyword.trim().toLowerCase(Locale.ROOT);
                SearchMusicRsp rsp = new SearchMusicRsp();
                rsp.vMusic = new ArrayList<>();
                for (JsonObject t : tracks) {
                    if (!keyword.isEmpty() && (str(t, "name").toLowerCase(Locale.ROOT).contains(keyword)
                            || str(t, "singer").toLowerCase(Locale.ROOT).contains(keyword))) {
                        rsp.vMusic.add(music(t, base));
                    }
                }
                return reply(0, rsp);
            }
            default: {
                PostMusicReq req = read(new PostMusicReq(), body);
                Music m = req.tMusic;
                PostMusicRsp rsp = new PostMusicRsp();
                if (m == null || m.sName == null || m.sName.isEmpty() || m.sMusicUrl == null
                        || !m.sMusicUrl.startsWith(base + "/")) {
                    rsp.sMsg = "a music needs a name and a file uploaded here";
                    return reply(-400, rsp);
                }
                JsonObject t = new JsonObject();
                t.addProperty("id", nextId.getAndIncrement());
                t.addProperty("name", m.sName);
                t.addProperty("singer", m.sSinger);
                t.addProperty("url", m.sMusicUrl);
                t.addProperty("size", m.iSize);
                t.addProperty("md5", m.sMD5);
                t.addProperty("duration", m.iDuration);
                t.addProperty("uploaded", req.tId == null ? 0 : req.tId.lUid);
                JsonArray types = new JsonArray();
                types.add(UPLOADED_TYPE);
                t.add("types", types);
                tracks.add(t);
                rsp.sMsg = "ok";
                return reply(0, rsp);
            }
        }
    }

    /** The WAV of a track of the data file (null for an unknown id or a posted track). */
    byte[] audio(String id) {
        JsonObject t = track(id);
        if (t == null || !t.has("seconds")) {
            return null;
        }
        int samples = RATE * t.get("seconds").getAsInt();
        double hz = t.has("hz") ? t.get("hz").getAsDouble() : 440;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (Math.sin(2 * Math.PI * hz * i / RATE) * 12000));
        }
        return wav.array();
    }

    /** The lyric file (LRC lines) of a track with a "lyric", null for any other. */
    byte[] lyric(String id) {
        JsonObject t = track(id);
        return t == null || !t.has("lyric") ? null : str(t, "lyric").getBytes(StandardCharsets.UTF_8);
    }

    /** The beat file of a track ({"beatList": [{time, quality}], "pcmList": []}), null without beats. */
    JsonObject beats(String id) {
        JsonObject t = track(id);
        if (t == null || !t.has("beats")) {
            return null;
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("beats")) {
            JsonObject beat = new JsonObject();
            beat.addProperty("time", e.getAsInt());
            beat.addProperty("quality", 1f);
            list.add(beat);
        }
        JsonObject file = new JsonObject();
        file.add("beatList", list);
        file.add("pcmList", new JsonArray());
        return file;
    }

    private JsonObject track(String id) {
        for (JsonObject t : tracks) {
            if (t.get("id").getAsString().equals(id)) {
                return t;
            }
        }
        return null;
    }

    private static boolean hasType(JsonObject t, int type) {
        for (JsonElement e : t.has("types") ? t.getAsJsonArray("types") : new JsonArray()) {
            if (e.getAsInt() == type) {
                return true;
            }
        }
        return false;
    }

    /** A track as the app reads it; the data file's tracks are served from this server. */
    private Music music(JsonObject t, String base) {
        Music m = new Music();
        String id = t.get("id").getAsString();
        m.lId = t.get("id").getAsLong();
        m.sName = str(t, "name");
        m.sSinger = str(t, "singer");
        if (t.has("uploaded")) {
            m.sMusicUrl = str(t, "url");
            m.iSize = t.get("size").getAsInt();
            m.sMD5 = str(t, "md5");
            m.iDuration = t.get("duration").getAsInt();
        } else {
            m.sMusicUrl = base + "/index.php?r=music/file&id=" + id;
            m.iSize = 44 + RATE * 2 * t.get("seconds").getAsInt();
            m.iDuration = t.get("seconds").getAsInt();
            if (t.has("beats")) {
                m.sSpectrum = base + "/index.php?r=music/beat&id=" + id;
            }
            if (t.has("lyric")) {
                m.sLyricUrl = base + "/lyric/" + id + ".lrc";
            }
        }
        return m;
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
        os.write(rsp.toByteArray(), 1);
        return os.toByteArray();
    }
}
