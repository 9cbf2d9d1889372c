/*
 * Lets the user pick a video frame as the current draft's cover. The seek bar is filled with the
 * snapshot thumbnails passed in the intent, and once the video is prepared it drives the preview
 * fragment's position. Saving captures the frame at the seek bar's time, writes it on a background
 * task and returns its path to the caller.
 */
package com.bi.minivideo.main.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.baseui.videoseekbar.VideoFrameSeekBar;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.BaseVideoPreviewFragment;
import com.bi.minivideo.main.camera.model.CameraModel;
import com.bi.minivideo.opt.RecordPrivate;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import app.core.naming.BitmapFileWriter;
import app.publish.PlayerListener;
import app.video.main.draft.DraftDirectory;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

public class ChooseCoverActivity extends BaseActivity {

    public VideoFrameSeekBar seekBar;
    public BaseVideoPreviewFragment previewFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_cover);
        setupViews();
    }

    public final void setupViews() {
        seekBar = findViewById(R.id.edit_progress);
        findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.action_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked(ChooseCoverActivity.this);
            }
        });

        // The "videoPath" extra must be present, since its length is read below; an empty path
        // leaves the player without a source.
        String videoPath = getIntent().getStringExtra("videoPath");
        // The preview fragment must already be attached under the "base_video" tag, as addListener
        // is called on it straight away.
        previewFragment = (BaseVideoPreviewFragment) getSupportFragmentManager().findFragmentByTag("base_video");
        previewFragment.addListener(new PlayerListener() {
            @Override
            public void onPrepared() {
                onVideoPrepared();
            }

            @Override
            public void onPlayStarted() {
            }

            @Override
            public void onPlayStopped() {
            }

            @Override
            public void onComplete2() {
            }

            @Override
            public void onProgress(long position, long duration) {
            }
        });

        if (videoPath.length() > 0) {
            previewFragment.setVideoPath(videoPath);
        }

        String[] snapshotPaths = getIntent().getStringArrayExtra("snapshots");
        if (snapshotPaths != null) {
            seekBar.addBitmapPaths(Arrays.asList(snapshotPaths));
        }
    }

    public void onVideoPrepared() {
        // The seek bar's range is set to the duration before the listener is attached, so user
        // seeks are forwarded only once the player has reported it is prepared.
        seekBar.setMax(previewFragment.getDuration());
        seekBar.setOnSeekBarChangeListener((progress, fromUser) -> onSeekTo(progress, fromUser));
    }

    private void onSeekTo(long progress, boolean fromUser) {
        // Only user drags seek the player; progress set from code does not feed back into it.
        if (fromUser) {
            previewFragment.seekTo(progress);
        }
    }

    public static void onSaveClicked(ChooseCoverActivity chooseCoverActivity) {
        chooseCoverActivity.saveCover();
    }

    /**
     * Keeps the frame at the picked time as the cover, as the publish panel's cover does
     * (EditActivity.takeCoverScreenshot): the player, paused there, gives its frame, written as a
     * JPEG in the current draft's cover folder, and the draft (when there is one) keeps its path
     * and time. The path goes back to the caller as "coverPath".
     */
    public final void saveCover() {
        long coverTime = seekBar.getProgress();
        previewFragment.pause();
        previewFragment.seekTo(coverTime);
        // The capture callback hands the file write to a background task rather than doing it
        // inside the callback.
        previewFragment.takeScreenShot(frame -> YYTaskExecutor.execute(() -> writeCover(frame, coverTime)), 0.6f);
    }

    private void writeCover(Bitmap frame, long coverTime) {
        long draftId = CameraModel.getInstance().getDraftId();
        DraftDirectory drafts = new DraftDirectory();
        // The millisecond timestamp in the name gives each save its own file in the draft's cover
        // folder rather than overwriting the last one.
        File coverOut = new File(String.format(Locale.US, "%s/video_cover_%d.jpg", drafts.getCoverDir(draftId), System.currentTimeMillis()));
        BitmapFileWriter.write(frame, coverOut.getAbsolutePath(), Bitmap.CompressFormat.JPEG, 80);
        // The bitmap is recycled once written, so it must not be used after this point.
        frame.recycle();
        RecordPrivate record = drafts.getRecordPrivate(draftId);
        if (record != null) {
            record.mCoverPath = coverOut.getAbsolutePath();
            record.mCoverTimeStamp = coverTime;
            drafts.updateRecordPrivate(draftId, record);
        }
        // setResult and finish are posted back to the main thread because this method runs on the
        // executor.
        YYTaskExecutor.postToMainThread(() -> {
            setResult(RESULT_OK, new Intent().putExtra("coverPath", coverOut.getAbsolutePath()));
            finish();
        });
    }
}
