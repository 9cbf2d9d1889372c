/*
 * Prepares an export job from the video's ExposePrivate record and starts ExportService to run it.
 * run checks for cancellation, an app context and a source path, gathers music, filter, blur,
 * watermark and quality settings into a Bundle, fills in default output and cover paths, and parks
 * the Bundle in ExportDataCache before starting the service. Status codes coming back update the
 * modify time on both records and map to the onStart, onError and onSuccess hooks.
 */
package app.expose.export;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bi.minivideo.expose.export.ExportService;
import com.bi.minivideo.opt.ExposePrivate;
import com.bi.minivideo.opt.LocalVideo;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.log.MLog;

import app.expose.ExposeTask;

public class ExportTask extends ExposeTask {
    public final ExposePrivate exposeData;

    public ExportTask(LocalVideo publish) {
        super(publish);
        // Paths filled in by run are written back to this record.
        exposeData = video.expose.getTarget();
    }

    @Override
    public void onStatus(final int status, Bundle bundle) {
        super.onStatus(status, bundle);
        if (isCancelled()) {
            return;
        }
        // 17 runs onStart, 19 onError and 20 onSuccess; any other code only reaches the outer
        // callback through super.
        if (status == 17) {
            exposeData.modify = video.modify = System.currentTimeMillis();
            onStart();

        } else if (status == 19) {
            exposeData.modify = video.modify = System.currentTimeMillis();
            onError();

        } else if (status == 20) {
            exposeData.modify = video.modify = System.currentTimeMillis();
            onSuccess(bundle);
        }
    }

    public final String toCoverPath(String path) {
        // The path must contain a dot, or substring(-1) throws. For /v/a.mp4 the suffix is .mp4
        // and the result is /v/a_cover.png.
        String suffix = path.substring(path.lastIndexOf("."));
        return path.replace(suffix, "_cover.png");
    }

    public final String toExportPath(String path) {
        String suffix = path.substring(path.lastIndexOf("."));
        // For /v/a.mp4 this gives /v/a_export.mp4, keeping the original extension.
        return path.replace(suffix, "_export" + suffix);
    }

    @Override
    public void run() {
        MLog.debug("ExportTask", "run():" + isCancelled());
        if (isCancelled()) {
            // Each early exit reports status 19 instead of starting the service.
            onStatus(19, new Bundle());
            return;
        }

        Context context = BasicConfig.getInstance().getAppContext();
        MLog.debug("ExportTask", "run():" + context);
        if (context == null) {
            onStatus(19, new Bundle());
            return;
        }
        final String src = exposeData.src;
        MLog.debug("ExportTask", "run():" + src);
        if (FP.empty(src)) {
            onStatus(19, new Bundle());
            return;
        }

        String music = exposeData.music;
        if (FP.empty(music)) {
            music = exposeData.backMusicPath;
        }

        long musicId = exposeData.musicId;

        String musicBeatConfig = exposeData.musicBeatConfig;
        float videoRate = exposeData.videoRate;
        float musicRate = exposeData.musicRate;
        int musicStartTime = exposeData.musicStartTime;
        String filterJson = exposeData.filter;
        String magicSound = exposeData.magicSound;

        boolean highQuality = exposeData.highQuality;

        String dst = exposeData.dst;
        if (FP.empty(dst)) {
            dst = toExportPath(src);
            // Stored back so later steps use the same output path.
            exposeData.dst = dst;
        }

        int localExport = exposeData.localExport;

        Intent intent = new Intent(context, ExportService.class);
        Bundle extras = new Bundle();
        // The bridge, whose callback is this task, goes in as a Parcelable.
        extras.putParcelable("key_callback", bridge);

        extras.putLong("arg_music_id", musicId);
        extras.putString("arg_music_path", music);
        extras.putString("arg_music_beat_config", musicBeatConfig);
        extras.putFloat("arg_video_volume", videoRate);
        extras.putFloat("arg_music_volume", musicRate);
        extras.putInt("arg_music_start_time", musicStartTime);
        extras.putString("arg_src_path", src);
        extras.putString("arg_dst_path", dst);
        extras.putString("arg_filter_json", filterJson);
        extras.putString("arg_magic_sound", magicSound);

        extras.putBoolean("arg_high_quality", highQuality);
        extras.putInt("arg_local_export", localExport);

        extras.putString("arg_blur_effect_path", exposeData.blurEffectPath);
        extras.putFloat("arg_blur_video_size_ratio", exposeData.blurVideoRatio);

        extras.putDouble("arg_water_mark_duration", exposeData.waterMarkDuration);
        extras.putString("arg_water_mark_name", exposeData.waterMarkNick);

        String cover = exposeData.cover;
        // When no cover file exists yet, a cover path is derived from src and the cover path and
        // size keys are added; otherwise the extras carry no cover keys.
        if (FP.empty(cover) || !FileUtil.isFileExist(cover)) {
            cover = toCoverPath(src);
            exposeData.cover = cover;
            extras.putString("arg_cover_path", cover);
            extras.putInt("arg_cover_width", exposeData.width);
            extras.putInt("arg_cover_height", exposeData.height);
        }

        MLog.info("ExportTask", "run():" + isCancelled());
        // Checked again just before handing off, since cancelled may change while the extras are
        // built.
        if (isCancelled()) {
            onStatus(19, new Bundle());
            return;
        }

        // The Intent carries no extras; the Bundle is passed only through the static cache, which
        // the next export overwrites.
        ExportDataCache.setData(extras);
        context.startService(intent);
        MLog.info("ExportTask", "start ExportService!");
    }
}
