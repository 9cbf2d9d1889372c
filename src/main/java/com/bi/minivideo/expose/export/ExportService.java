/*
 * Runs one video export job on the IntentService worker thread. Its arguments come from a Bundle
 * held in ExportDataCache and are used to build an AudioMixer and a VideoExporter. The worker then
 * starts the export and blocks on a CountDownLatch until the exporter's listener reports an end or
 * an error. When a cover path and a positive size were given, a VideoSnapshot of the finished file
 * is then taken in the same blocking way. Progress and status go back through the ResultReceiver
 * taken from the bundle: code 1 carries progress and code 2 carries a status. The exporter field
 * is shared with onDestroy, which can stop it from the main thread.
 */
package com.bi.minivideo.expose.export;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.bi.musicstore.music.beat.BeatInfo;
import com.bi.musicstore.music.beat.MusicBeatConfig;
import com.bi.minivideo.main.camera.record.game.http.PcmInfo;
import com.bi.utils.HiicatReporter;
import com.zalsaza.ymrmodel.MediaSampleExtraInfo;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.log.MLog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.expose.EncodeConfig;
import app.expose.export.ExportDataCache;
import app.filecache.WaterMaskUtil;
import app.media.config.SdkConfig;
import music.data.MusicDataRepository;
import com.zalsaza.mediarecord.MediaListener;
import app.media.sdk.export.VideoExporter;
import app.media.sdk.rhythm.RhythmCallback;
import app.media.tools.VideoSnapshot;
import app.media.mixer.AudioMixer;

import java.util.concurrent.CountDownLatch;

public class ExportService extends IntentService {
    private static final String TAG = "ExportService";
    @NonNull
    public ResultReceiver resultReceiver;

//    输入参数：
    public long musicId;
    public String musicPath;
    /**
     * Only logged; the beat config actually used is fetched from MusicDataRepository by musicId.
     */
    public String musicBeatConfig;
    /**
     * Passed to the mixer as the music offset and added to every audio timestamp before a rhythm
     * lookup.
     */
    public int musicStartTime = 0;
    public float videoVolume;
    public float musicVolume;
    public String srcPath;
    public String coverPath;
    public int coverWidth;
    public int coverHeight;
    public String dstPath;
    public String filterJson;
    public String magicSound;
    public boolean highQuality;
    public String blurEffectPath;
    public float blurVideoSizeRatio = 0.0f;
    public double waterMarkDuration = 0.0;
    public String waterMarkName;
    /**
     * Set to -1 when the bundle lacks the key. Values 1 and 3 both select the VideoExporter
     * constructor with the extra true flag, and any other value selects the plain one.
     */
    public int localExport;



    /**
     * Created anew for each intent and set to null once stopped and released; every access that
     * tears it down holds the lock on this.
     */
    public VideoExporter videoExporter;
    /**
     * exportSuccess and latch are written by listener callbacks and read by the worker after
     * await. Both are reset before each stage, first the export and then the snapshot.
     */
    public boolean exportSuccess = false;
    public CountDownLatch latch;

    public ExportService() {
        super("ExportService");
    }

    @Override
    public void onDestroy() {
        // This uses the same lock and null check as the cleanup at the end of onHandleIntent, so
        // whichever runs first stops and releases the exporter and the other skips it.
        synchronized (this) {
            if (videoExporter != null) {
                videoExporter.stop();
                videoExporter.release();
                videoExporter = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(@Nullable final Intent intent) {
        if (intent == null) {
            return;
        }
        // The arguments come from the shared cache, not from the intent's extras; the intent only
        // has to be non-null.
        final Bundle args = ExportDataCache.getData();

        if (args == null) {
            MLog.error(TAG, "get Export Bundle Failed!! Intent:%s ", intent);
            return;
        }

        // The cache is reset right after it is read, so these arguments are taken for this job
        // only.
        ExportDataCache.setData(null);

        resultReceiver = args.getParcelable("key_callback");
        musicId = args.getLong("arg_music_id", 0);
        musicPath = args.getString("arg_music_path");
        musicBeatConfig = args.getString("arg_music_beat_config");
        musicStartTime = args.getInt("arg_music_start_time", 0);
        videoVolume = args.getFloat("arg_video_volume", 1.0F);
        musicVolume = args.getFloat("arg_music_volume", 1.0F);
        srcPath = args.getString("arg_src_path");
        coverPath = args.getString("arg_cover_path");
        coverWidth = args.getInt("arg_cover_width", 0);
        coverHeight = args.getInt("arg_cover_height", 0);
        dstPath = args.getString("arg_dst_path");
        filterJson = args.getString("arg_filter_json");
        magicSound = args.getString("arg_magic_sound");
        highQuality = args.getBoolean("arg_high_quality", false);
        blurEffectPath = args.getString("arg_blur_effect_path", "");
        blurVideoSizeRatio = args.getFloat("arg_blur_video_size_ratio", 0.0f);
        waterMarkDuration = args.getDouble("arg_water_mark_duration", 0.0f);
        waterMarkName = args.getString("arg_water_mark_name", "");

        // Every failure path in this method reports status 19, including these validation
        // failures.
        if (FP.empty(srcPath) || FP.empty(dstPath)) {
            reportStatus(19);
            MLog.error(TAG, "src and dst path is empty!");
            return;
        }
        // The source file's existence is checked only when the memory mode status is 0; otherwise
        // srcPath is not checked on disk.
        if (SdkConfig.getMemoryModeStatus() == 0 ) {
            if(!FileUtil.isFileExist(srcPath)){
                reportStatus(19);
                MLog.error(TAG, "src file not Exist!");
                return;
            }
        }

        // 1 本地执行、3 本地导入
        localExport = args.getInt("arg_local_export", -1);

        // Status 17 is sent once validation has passed and before any media object is built.
        reportStatus(17);
        AudioMixer audioMixer = new AudioMixer(getApplicationContext());
        MLog.info(TAG, "[musicBeatConfig:%s]", musicBeatConfig);
        // With a music path, the mixer receives the track, both volumes and the start offset in
        // one call; without one, only the two volumes are set. Both volumes default to 1.0.
        if (!FP.empty(musicPath)) {
            audioMixer.setMusic(musicPath, videoVolume, musicVolume, musicStartTime);
        } else {
            audioMixer.setMusicVolume(musicVolume);
            audioMixer.setVideoVolume(videoVolume);
        }

        if (!FP.empty(magicSound)) {
            audioMixer.setMagicAudioPath(magicSound);
        }

        // Only the high CRF and high soft-encode bitrate fields are read here, and they apply
        // whether or not highQuality is set. highQuality only chooses which export method is
        // called.
        EncodeConfig encodeConfig = new EncodeConfig();
        int encodeSceneType = localExport;
        if (encodeSceneType == 1) {
            MLog.debug(TAG, "local ");
            videoExporter = new VideoExporter(getApplicationContext(), srcPath, dstPath, audioMixer,true);
        } else if (encodeSceneType == 3) {
            MLog.debug(TAG, "local from local import");
            videoExporter = new VideoExporter(getApplicationContext(), srcPath, dstPath, audioMixer,true);
        } else {
            MLog.debug(TAG, "other");
            videoExporter = new VideoExporter(getApplicationContext(), srcPath, dstPath, audioMixer);
        }

        int videoQuality = encodeConfig.highH264Crf;
        int videoBitrate = encodeConfig.highH264SoftEncBitRate;
        videoExporter.setVideoQuality(videoQuality);
        // The bitrate is scaled down by 1000 before being passed on; a config value of 4000
        // becomes 4.0f.
        videoExporter.setVideoBitrate(videoBitrate / 1000.0f);
        MLog.info(TAG, "videoQuality:%d, videoBitrate:%.2f", videoQuality, videoBitrate / 1000.0f);

        if (!FP.empty(filterJson)) {
            MLog.debug(TAG, "setFilterJson " + filterJson);
            videoExporter.getFilterContext().setFilterJson(filterJson);
        }

        // The blur is added only when both a path is given and the ratio is positive; the ratio is
        // set on the exporter before the effect is added.
        if (!FP.empty(blurEffectPath) && blurVideoSizeRatio > 0) {
            videoExporter.setBlurVideoSizeRatio(blurVideoSizeRatio);
            MLog.debug(TAG, "setFilterJson " + filterJson);
            videoExporter.getFilterContext().addBlurEffect(blurEffectPath, blurVideoSizeRatio);
        }

        // 官方水印
        if (waterMarkDuration > 0) {
            WaterMaskUtil.getInstance().addOfficialWatermark(videoExporter.getFilterContext(), getBaseContext(), waterMarkName, waterMarkDuration);
        }

        // 节奏信息
        final MusicBeatConfig beatConfig = MusicDataRepository.getInstance().getCachedConfig(musicId);
        if (beatConfig != null) {
            videoExporter.setRhythmCallback(new RhythmCallback() {
                @Override
                public void onSample(MediaSampleExtraInfo mediaSampleExtraInfo) {

                }

                @Override
                public void onSampleTimed(MediaSampleExtraInfo mediaSampleExtraInfo, long timestampUs) {
                    // A timestamp of zero or below leaves the sample without any rhythm values.
                    if (beatConfig == null || timestampUs <= 0) {
                        return;
                    }

                    // The lookup uses music time rather than video time. For example, with
                    // musicStartTime 2000 and timestampUs 500, the beat is looked up at 2500.
                    BeatInfo beatInfo = beatConfig.findRhythmInfoBeat(musicStartTime+timestampUs);
                    if (beatInfo != null) {
                        MLog.debug(TAG, "[audioTime:%d][quality:%f]",timestampUs, beatInfo.getQuality());
                        // 本次节奏的质量分
                        mediaSampleExtraInfo.setRhythmQuality(beatInfo.getQuality());
                    }

                    // The PCM strength is looked up independently of the beat, so a sample can
                    // receive either set of values, both, or neither.
                    PcmInfo pcmInfo = beatConfig.findRhythmInfoPcm(musicStartTime+timestampUs);
                    if (pcmInfo != null) {
                        MLog.debug(TAG, "[audioTime:%d][strength_ratio:%f][smooth_strength_ratio:%f]",timestampUs, pcmInfo.strengthRatio, pcmInfo.smoothStrengthRatio);
                        mediaSampleExtraInfo.setRhythmStrengthRatio(pcmInfo.strengthRatio);
                        mediaSampleExtraInfo.setRhythmSmoothRatio(pcmInfo.smoothStrengthRatio);
                    }
                }
            });
        }

        videoExporter.setMediaListener(new MediaListener() {
            @Override
            public void onProgress(float progress) {
                MLog.debug(TAG, "onProgress():" + progress);
                // An exact 0 reading also sends status 18, followed by progress 0.
                if (Float.compare(progress, 0) == 0) {
                    reportStatus(18);
                }
                // The export stage fills 0 to 90 of the reported progress; for example, 0.5 maps
                // to 45. The range from 90 to 100 is left for the snapshot.
                reportProgress((int)(progress * 90));
            }

            @Override
            public void onEnd() {
                MLog.debug(TAG, "onEnd():" + dstPath);
                // The callbacks only record the outcome and release the waiting worker; the status
                // itself is reported on the worker after await returns.
                exportSuccess = true;
                latch.countDown();
            }

            @Override
            public void onError(int code, String message) {
                MLog.debug(TAG, "onError():" + code + ", " + message);
                // Failure (19) is reported once, after the latch below.
                exportSuccess = false;
                latch.countDown();
            }

            @Override
            public void onExtraInfo(int what, String message) {
                HiicatReporter.INSTANCE.logMessage(what, message);
            }
        });

        exportSuccess = false;
        // The latch must exist before export starts, because callbacks count down whatever the
        // field holds when they fire.
        latch = new CountDownLatch(1);
        if (highQuality) {
            videoExporter.exportWithHighQuality();
        } else {
            videoExporter.export();
        }
        try {
            // An interrupt is logged and the code falls through to the same release and
            // exportSuccess check.
            latch.await();
        } catch (InterruptedException e) {
            MLog.error(TAG, e);
        }

        // The exporter is released here, before the snapshot stage reads dstPath.
        synchronized (this) {
            if (videoExporter != null) {
                videoExporter.stop();
                videoExporter.release();
                videoExporter = null;
            }
        }

        // A failed export reports 19 and skips the snapshot entirely.
        if (!exportSuccess) {
            reportStatus(19);
            return;
        }

        // A snapshot is taken only with a non-empty cover path and both dimensions above zero;
        // otherwise progress jumps straight to 100.
        if (!FP.empty(coverPath) && coverWidth > 0 && coverHeight > 0) {
            VideoSnapshot snapshot = new VideoSnapshot();
            snapshot.setPath(dstPath, coverPath);
            snapshot.setSnapshotTime(0.0);
            snapshot.setSnapshotSize(0,0);
            snapshot.setMediaListener(new MediaListener() {
                @Override
                public void onProgress(float progress) {
                    MLog.debug(TAG, "snapshot onProgress():" + progress);
                    // The snapshot stage maps its 0 to 1 progress onto 90 to 100; for example, 0.5
                    // maps to 95.
                    reportProgress((int)(progress * 10) + 90);
                }

                @Override
                public void onEnd() {
                    MLog.debug(TAG, "snapshot onEnd():" + dstPath);
                    exportSuccess = true;
                    latch.countDown();
                }

                @Override
                public void onError(int code, String message) {
                    MLog.debug(TAG, "snapshot onError():" + code + ", " + message);
                    exportSuccess = false;
                    latch.countDown();
                }

                @Override
                public void onExtraInfo(int what, String message) {
                    HiicatReporter.INSTANCE.logMessage(what, message);
                }
            });

            // The same shared flag and latch field are reused here, so they are reset before the
            // snapshot starts, just as they were before the export.
            exportSuccess = false;
            latch = new CountDownLatch(1);
            snapshot.snapshot();
            try {
                latch.await();
            } catch (InterruptedException e) {
                MLog.error(TAG, e);
            }
            if (!exportSuccess) {
                reportStatus(19);
                return;
            }

            // Status 20 follows only a successful snapshot. On the no-cover path it follows
            // progress 100.
            reportStatus(20);
        }else {
            reportProgress(100);
            reportStatus(20);
        }
    }

    public void reportProgress(int progress) {
        MLog.info(TAG, "progress () " + progress);
        Bundle bundle = new Bundle();
        bundle.putInt("value_progress", progress);
        // Progress goes out as result code 1, with the value under "value_progress".
        resultReceiver.send(1, bundle);
    }

    public void reportStatus(int status) {
        // An empty extras bundle is passed, so the receiver always finds "value_extras".
        reportStatusWithExtras(status, new Bundle());
    }

    public void reportStatusWithExtras(int status, @NonNull Bundle extras) {
        Bundle bundle = new Bundle();
        bundle.putInt("value_status", status);
        bundle.putBundle("value_extras", extras);
        // Statuses go out as result code 2, carrying "value_status" and the nested extras.
        resultReceiver.send(2, bundle);
    }
}
