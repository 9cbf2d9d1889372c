/*
 * Helpers for JSON effect description files and video-config beans. File reads go through
 * readJsonFile, which parses the whole file as one JSONObject. changeEffectDuration,
 * getEffectVersion and parseFilterSizes build on it and log every exception instead of throwing.
 * copyEffectConfigs and getVideoType work only on an in-memory VideoConfig: the first maps its
 * clips into VideoEffectConfig entries, and the second classifies it by which of its fields are
 * filled.
 */
package app.video.editor;

import android.text.TextUtils;

import com.yy.bi.videoeditor.bean.VideoEditBean;
import com.yy.bi.videoeditor.pojo.uiinfo.MergedVideo;
import com.yy.bi.videoeditor.pojo.uiinfo.VideoConfig;
import com.yy.bi.videoeditor.pojo.uiinfo.VideoEffectConfig;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.media.util.FileUtils;
import app.log.Logger;

public class EffectFileUtils {
    /**
     * Sets the top-level duration, and in each object entry of filter_list sets both endTime and
     * duration to the same value, then writes the JSON back to effectPath. A missing filter_list
     * leaves filterList null, so the loop throws before the write; the failure is only logged and
     * the file keeps its old content.
     */
    public static void changeEffectDuration(String effectPath, String effectTmpPath, int duration) {
        try {
            JSONObject effectJson = readJsonFile(effectPath);
            effectJson.put("duration", duration);
            JSONArray filterList = effectJson.optJSONArray("filter_list");
            for (int i = 0; i < filterList.length(); i++) {
                JSONObject info = filterList.optJSONObject(i);
                if (info != null) {
                    info.put("endTime", duration);
                    info.put("duration", duration);
                }
            }
            FileUtils.prepareFile(effectPath);
            FileUtils.writeStringToFile(effectPath, effectJson.toString());
        } catch (Exception e) {
            Logger.error("EffectUtils", "change effect duration failure");
        }
    }

    public static String getEffectVersion(String effectPath) {
        String version = null;
        try {
            JSONObject effectJson = readJsonFile(effectPath);
            version = effectJson.optString("ofversion");
        } catch (Exception e) {
            Logger.errorFormat("EffectUtils", "getEffectVersion error effectPath=%s", null, effectPath);
        }

        if (TextUtils.isEmpty(version))
            version = "0.0.0.0";
        return version;
    }

    /**
     * Holder for a filter's width as read by parseFilterSizes.
     */
    public static class EffectSize {
        public double width;

        public double getWidth() {
            return width;
        }

        public EffectSize(double width, double height) {
            this.width = width;
        }
    }

    /**
     * Adds one EffectSize for each filter_list object that has a paramf object; other entries are
     * skipped, and a missing Width becomes 0. The list is never null: on any failure, including a
     * missing filter_list, it holds whatever was collected before the exception.
     */
    public static List<EffectSize> parseFilterSizes(String effectPath) {
        List<EffectSize> list = new ArrayList<>();
        try {
            JSONObject effectJson = readJsonFile(effectPath);
            JSONArray filterList = effectJson.optJSONArray("filter_list");
            for (int i = 0; i < filterList.length(); i++) {
                JSONObject info = filterList.optJSONObject(i);
                if (info != null) {
                    JSONObject param = info.optJSONObject("paramf");
                    if (param != null) {
                        double width = param.optDouble("Width", 0);
                        double height = param.optDouble("Height", 0);
                        list.add(new EffectSize(width, height));
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("EffectUtils", "change effect duration failure");
        }
        return list;
    }

    /**
     * Reads with the platform default charset and joins the lines without separators before
     * parsing, so line breaks are dropped. Any failure while reading or parsing closes the reader,
     * attaches a failing close as a suppressed exception and rethrows. On success the reader is
     * closed before returning.
     */
    public static JSONObject readJsonFile(String effectPath) throws Exception {
        JSONObject effectJson;
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(effectPath)));
        try {
            StringBuilder builder = new StringBuilder();
            String str;
            while ((str = reader.readLine()) != null) {
                builder.append(str);
            }
            effectJson = new JSONObject(builder.toString());
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                try {
                    reader.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
            }
        }
        reader.close();
        return effectJson;
    }

    /**
     * Returns null when the config or its video list is null or empty. Otherwise it returns a new
     * list with one entry per config whose filePath is set, copying filePath to videoPath and
     * beginTime to startTime. The list can be empty if every entry is skipped.
     */
    public static List<VideoEffectConfig> copyEffectConfigs(VideoConfig mVideoBean) {
        if (mVideoBean == null || mVideoBean.videos == null || mVideoBean.videos.size() <= 0) {
            return null;
        }

        List<VideoEffectConfig> videos = new ArrayList<>();
        for (VideoEffectConfig config : mVideoBean.videos) {
            // videoPath不能为空
            if (config != null && config.filePath != null) {
                VideoEffectConfig video = new VideoEffectConfig();
                video.videoPath = config.filePath;
                video.startTime = config.beginTime;
                video.endTime = config.endTime;
                video.audioEnable = config.audioEnable;
                videos.add(video);
            }
        }
        return videos;
    }

    /**
     * The checks run in priority order: any transition wins, then a merged video with a non-empty
     * url, then a positive count together with a non-empty video list. For example, a config with
     * both transitions and a merged url is TRANSITION_VIDEO.
     */
    public static VideoEditBean.VideoType getVideoType(VideoConfig mVideoBean) {
        if (mVideoBean == null) {
            return VideoEditBean.VideoType.NO_FOUND;
        }

        if (mVideoBean.transitions != null && mVideoBean.transitions.size() > 0) {
            return VideoEditBean.VideoType.TRANSITION_VIDEO;
        }

        // 是否合成视频
        MergedVideo mergedVideo = mVideoBean.mergedVideo;
        if (mergedVideo != null && !TextUtils.isEmpty(mergedVideo.url)) {
            return VideoEditBean.VideoType.MERGED_VIDEO;
        }

        // 无合成视频
        if (mVideoBean.count > 0 && mVideoBean.videos != null && mVideoBean.videos.size() > 0) {
            return VideoEditBean.VideoType.VIDEO_LIST;
        }

        return VideoEditBean.VideoType.NO_FOUND;
    }
}
