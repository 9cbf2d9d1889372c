package com.bi.minivideo.expose;

import android.os.Bundle;
import android.text.TextUtils;

import com.bi.baseapi.service.expose.ExposeEvent;
import com.bi.baseapi.service.expose.IExposeService;
import com.bi.minivideo.opt.ExposePrivate;
import com.bi.minivideo.opt.LocalVideo;
import com.bi.minivideo.opt.RecordPrivate;
import com.yy.mobile.util.MD5Utils;
import com.yy.mobile.util.log.MLog;

import org.jetbrains.annotations.NotNull;

import java.io.File;

import app.expose.ExposeCallback;
import app.media.core.probe.MediaProbe;
import app.media.core.probe.RawMediaInfo;
import app.expose.export.ExportTask;
import app.video.main.draft.DraftDirectory;
import tv.athena.annotation.ServiceRegister;
import tv.athena.core.sly.Sly;

/**
 * Exports a draft: an ExportTask hands the draft's export settings to ExportService, whose
 * statuses (18 started, 19 failed, 20 done) go out as ExposeEvent over Sly. One draft at a time;
 * the export's output and cover paths, and for the publish record the exported video's length, size,
 * resolution and MD5, are kept in the draft when it ends.
 */
@ServiceRegister(serviceInterface = IExposeService.class)
public class ExposeServiceImpl implements IExposeService {
    private static final String TAG = "ExposeServiceImpl";

    private final DraftDirectory drafts = new DraftDirectory();
    private volatile ExportTask running;

    @Override
    public boolean isExposing() {
        return running != null;
    }

    /** Must be called on a thread with a Looper (the main thread): the task's results come back there. */
    @Override
    public void startExpose(@NotNull String owner, final long draftId, boolean watermark) {
        LocalVideo video = drafts.getLocalVideo(draftId);
        if (video == null || video.expose.getTarget() == null || running != null) {
            MLog.error(TAG, "no draft %s to export, or an export runs", draftId);
            Sly.Companion.postMessage(new ExposeEvent(19, draftId));
            return;
        }
        ExposePrivate expose = video.expose.getTarget();
        RecordPrivate record = video.record.getTarget();
        if (TextUtils.isEmpty(expose.src) && record != null && !TextUtils.isEmpty(record.mSaveVideoFileName)) {
            // A recorded draft exports its joined take, the video the editor plays, of the take's size and length.
            expose.src = record.mSaveVideoPath + File.separator + record.mSaveVideoFileName + ".mp4";
            expose.width = record.width;
            expose.height = record.height;
            expose.duration = record.mCaptureDuration / 1000.0;
        }
        final ExportTask task = new ExportTask(video);
        task.setCallback(new ExposeCallback() {
            @Override
            public void onStatus(int status, Bundle bundle) {
                if (status == 20) {
                    // For the publish record: the exported video's length (s), size and MD5, the draft's resolution.
                    ExposePrivate done = task.exposeData;
                    RawMediaInfo exported = MediaProbe.probe(done.dst, false);
                    done.upDuration = (int) Math.round(exported != null ? exported.duration : done.duration);
                    done.upSize = (int) new File(done.dst).length();
                    done.upDpi = done.width + "x" + done.height;
                    done.upVideoMd5 = MD5Utils.fileMd5(done.dst);
                }
                if (status == 19 || status == 20) {
                    running = null;
                    drafts.updateExposePrivate(draftId, task.exposeData);
                }
                if (status >= 18 && status <= 20) {
                    Sly.Companion.postMessage(new ExposeEvent(status, draftId));
                }
            }

            @Override
            public void onProgress(int progress) {
                MLog.info(TAG, "export %s: %s%%", draftId, progress);
            }
        });
        running = task;
        task.run();
    }
}
