package com.bi.minivideo.main.camera;

import android.os.Bundle;
import android.view.View;

import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.baseui.videoseekbar.VideoFrameSeekBar;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.BaseVideoPreviewFragment;

import app.publish.PlayerListener;

import java.util.Arrays;

/**
 * Lets the user scrub through a video to pick a cover frame. The intent carries "videoPath" and,
 * optionally, "snapshots" for the thumbnail strip.
 */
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

        String videoPath = getIntent().getStringExtra("videoPath");
        // The fragment must be declared in the layout with the tag "base_video", or addListener
        // fails on null.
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

        // The videoPath extra must be present. An empty string leaves the player without a source.
        if (videoPath.length() > 0) {
            previewFragment.setVideoPath(videoPath);
        }

        String[] snapshotPaths = getIntent().getStringArrayExtra("snapshots");
        if (snapshotPaths != null) {
            seekBar.addBitmapPaths(Arrays.asList(snapshotPaths));
        }
    }

    public void onVideoPrepared() {
        // The range and the listener are set only after the duration is known, so drags before
        // onPrepared do not seek.
        seekBar.setMax(previewFragment.getDuration());
        seekBar.setOnSeekBarChangeListener((progress, fromUser) -> onSeekTo(progress, fromUser));
    }

    private void onSeekTo(long progress, boolean fromUser) {
        // Only drags by the user seek. Progress set from code does not feed back into the player.
        if (fromUser) {
            previewFragment.seekTo(progress);
        }
    }

    public static void onSaveClicked(ChooseCoverActivity chooseCoverActivity) {
        chooseCoverActivity.saveCover();
    }

    public final void saveCover() {

    }
}
