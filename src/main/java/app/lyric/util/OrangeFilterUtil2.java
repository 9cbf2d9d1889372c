package app.lyric.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.ai.material.videoeditor3.lrc.LyricParser;
import com.yy.bi.videoeditor.ui.bean.OfLrcInfo;

import app.lyric.LyricInfo;
import app.media.util.GsonUtils;

import app.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class OrangeFilterUtil2 {
    /**
     * Existing newlines are removed first. A break goes only before a space or comma, once the
     * count since the last break is within 2 of width or past it, so words are never split.
     * Example with width 10: in "aaaaaaaa bb" the space comes at count 8, and |8-10| = 2 < 3 gives
     * "aaaaaaaa\n bb".
     */
    public static String wrapLines(String line, int width) {
        StringBuilder res = new StringBuilder();
        String s = line.replaceAll("\n", "");
        int c = 0;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\n') {
                c = 0;
            }
            if (ch == ' ' || ch == ',') {
                if (Math.abs(c - width) < 3 || c > width) {
                    res.append("\n");
                    c = 0;
                }
            }
            c++;
            res.append(ch);
        }

        return res.toString();
    }

    /**
     * Returns null when ctx or key is null, there is no meta-data bundle, the key is absent, or
     * the package lookup fails, which is logged.
     */
    public static String getMetaDataString(final Context ctx, final String key) {
        String res = null;
        if (ctx != null && key != null) {
            try {
                ApplicationInfo app = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = app.metaData;
                if (bundle != null) {
                    res = bundle.getString(key);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error("OrangeFilterUtil", "getMetaData failed", e);
            }
        }
        return res;
    }

    public static String getOrangeFilterVersion(final Context ctx) {
        String res = getMetaDataString(ctx, "ORANGE_FILTER_VERSION");
        return TextUtils.isEmpty(res) ? "0.0.0.0" : res;
    }

    public static String toLrcJson(final String content, final int trimStartTime, final int wrapScreenSize) {
        LyricInfo lyricInfo = LyricParser.INSTANCE.parseLyric(content);

        List<OfLrcInfo> lrcInfoList = new ArrayList<>();

        for (LyricInfo.LyricRow row : lyricInfo.getLyricList()) {
            OfLrcInfo lrc = new OfLrcInfo();
            // Example with trimStartTime 5000: row 3000-7000 gets start 0 (clamped from -2000) and
            // finish 2000, while row 1000-4000 gets finish -1000 and is dropped. A row whose end
            // is not after its start gets the unshifted finish 99999999 and is always kept.
            lrc.start = row.getStart() - (long) trimStartTime;
            if (row.getEnd() > row.getStart()) {
                lrc.finish = row.getEnd() - (long) trimStartTime;
            } else {
                lrc.finish = (long) 99999999;
            }
            lrc.text = row.getLyric();

            if (wrapScreenSize > 0) {
                lrc.text = wrapLines(lrc.text, wrapScreenSize);
            }

            if (lrc.finish > 0) {
                if (lrc.start < 0) {
                    lrc.start = 0L;
                }
                lrcInfoList.add(lrc);
            }
        }

        return GsonUtils.toJsonDefault(lrcInfoList);
    }

}
