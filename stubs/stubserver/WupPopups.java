package stubserver;

import static stubserver.StubServer.str;
import com.ai.fly.base.wup.VF.PopMsgBase;
import com.ai.fly.base.wup.VF.PopMsgRsp;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The in-app pop-up half of the stand-in server: the WUP call getPopMsg (servant mvui) that
 * IxriNoServiceInternal posts to "/". Packets are decoded as in {@link WupMoments}. The pop-ups
 * come from the catalogue's "popups" array ({"id", "cover", "url", "show_times", "min_version",
 * "max_version"}); the answer lists, in catalogue order, those whose version bounds (each optional,
 * inclusive) hold the caller's app version (the dw-version header the app sends with every call).
 * Relative cover paths ("/media/...") are answered as URLs on this server. The forced-upgrade check
 * of the PHP side is {@link #forceUpdate}.
 */
final class WupPopups {

    private final JsonArray popups;
    private final JsonObject upgrade;

    WupPopups(JsonArray popups, JsonObject upgrade) {
        this.popups = popups;
        this.upgrade = upgrade;
    }

    /** Whether the packet is a call this class answers. */
    static boolean handles(byte[] packet) {
        return "getPopMsg".equals(new JceInputStream(packet).readString(1, false));
    }

    byte[] handle(byte[] packet, String version, String base) {
        PopMsgRsp rsp = new PopMsgRsp();
        rsp.vPopMsg = new ArrayList<>();
        for (JsonElement e : popups) {
            JsonObject p = e.getAsJsonObject();
            if (!inRange(version, str(p, "min_version"), str(p, "max_version"))) {
                continue;
            }
            PopMsgBase b = new PopMsgBase();
            b.iShadowId = p.get("id").getAsInt();
            b.iShowTimes = p.has("show_times") ? p.get("show_times").getAsInt() : 0;
            String cover = str(p, "cover");
            b.sCoverUrl = cover.startsWith("/") ? base + cover : cover;
            b.sAppUrl = str(p, "url");
            rsp.vPopMsg.add(b);
        }
        JceOutputStream os = new JceOutputStream();
        os.write(0, 0);
        os.write(rsp.toByteArray(), 1);
        return os.toByteArray();
    }

    /**
     * The data of the forced-upgrade answer for an app of the given version, from the catalogue's
     * "upgrade" record ({"version": newest, "version_range": [lowest, highest] of the versions that
     * must upgrade, "ad_platform"}): force_update is 1 only when the caller's version lies in the
     * range and the newest version is newer than it. No record: no forced upgrade.
     */
    JsonObject forceUpdate(String version) {
        JsonObject data = new JsonObject();
        int force = 0;
        if (upgrade != null) {
            JsonArray range = upgrade.has("version_range") ? upgrade.getAsJsonArray("version_range") : new JsonArray();
            String low = range.size() > 0 ? range.get(0).getAsString() : "";
            String high = range.size() > 1 ? range.get(1).getAsString() : "";
            if (inRange(version, low, high) && compare(str(upgrade, "version"), version) > 0) {
                force = 1;
            }
            data.add("version_range", range);
            data.addProperty("ad_platform", str(upgrade, "ad_platform"));
        }
        data.addProperty("force_update", force);
        return data;
    }

    private static boolean inRange(String version, String low, String high) {
        return (low.isEmpty() || compare(version, low) >= 0) && (high.isEmpty() || compare(version, high) <= 0);
    }

    /** Compares dotted versions number by number ("1.10.0" is newer than "1.9.2"; missing parts count 0). */
    static int compare(String a, String b) {
        String[] pa = a == null ? new String[0] : a.split("\\.");
        String[] pb = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int c = Integer.compare(num(pa, i), num(pb, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int num(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[i].replaceAll("[^0-9].*$", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
