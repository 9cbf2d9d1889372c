package app.component.manager.preview;

import android.os.Bundle;
import android.view.View;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.model.CameraModel;
import com.bi.minivideo.main.camera.record.clip.VideoPreviewInRecord;
import com.bi.minivideo.main.camera.record.model.MagicAudio;

import app.component.manager.RecordComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The record screen's preview button (shown once segments exist) and its retry button. The
 * button can be switched off by the record flow (setPreviewEnable) and by a Lua game
 * (setPreviewBtnEnable); it is shown only while both allow it. A tap joins the recorded segments
 * into one video and opens it in the clip preview (VideoPreviewInRecord).
 */
public class RecordPreviewComponent extends RecordComponent {
    public View previewView;
    public View retryView;
    public boolean previewEnable = true;
    public boolean previewBtnEnable = true;
    /** The take joined for the preview (set when the preview button starts the join). */
    public String previewPath;

    @Override
    public String getKey() {
        return "RecordPreviewComponent";
    }

    @Override
    public void setRootView(View rootView) {
        super.setRootView(rootView);
        if (rootView != null) {
            previewView = rootView.findViewById(R.id.record_preview_btn);
            retryView = rootView.findViewById(R.id.record_preview_retry);
            if (previewView != null) {
                previewView.setOnClickListener(v -> openClipPreview());
            }
        }
    }

    /**
     * The preview button: joins segments 1..mBreakPoints (named as combineSegments names them) into
     * one video for the preview; RecordProcessComponent.onMergeVideo calls showPreview when the join
     * is done, or shows the retry button when it fails.
     */
    public void openClipPreview() {
        if (recordModel == null || recordModel.mBreakPoints <= 0 || activity == null) {
            return;
        }
        List<String> segments = new ArrayList<>();
        for (int i = 1; i <= recordModel.mBreakPoints; i++) {
            segments.add(recordModel.mSaveVideoPath + File.separator + recordModel.mSaveVideoFileName + "_" + i + ".mp4");
        }
        previewPath = recordModel.mSaveVideoPath + File.separator + recordModel.mSaveVideoFileName + "_preview.mp4";
        setRetryVisible(false);
        CameraModel.getInstance().combineVideos(activity, segments, previewPath, null, false, true);
    }

    /** Shows the joined take in the clip preview (VideoPreviewInRecord). */
    public void showPreview() {
        if (activity == null || activity.isFinishing() || previewPath == null
                || activity.getSupportFragmentManager().isStateSaved()) {
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putString("data_video_path", previewPath);
        arguments.putString("data_background_path", recordModel.mMusicPath);
        arguments.putInt("data_music_start_time", recordModel.mMusicStartTime);
        arguments.putFloat("data_video_rate", 1f);
        arguments.putFloat("data_music_rate", 1f);
        arguments.putParcelableArrayList("data_audio_list", new ArrayList<MagicAudio>(recordModel.mMagicAudioList));
        VideoPreviewInRecord preview = new VideoPreviewInRecord();
        preview.recordModel = recordModel;
        preview.components = manager;
        preview.setArguments(arguments);
        preview.show(activity.getSupportFragmentManager(), "VideoPreviewInRecord");
    }

    public void showPreviewButton() {
        if (previewView != null) {
            previewView.setVisibility(previewEnable && previewBtnEnable ? View.VISIBLE : View.GONE);
        }
    }

    public void hidePreview() {
        if (previewView != null) {
            previewView.setVisibility(View.GONE);
        }
    }

    /** Back from recording: the button shows again when there is something to preview. */
    public void resumePreview() {
        if (recordModel == null || recordModel.mBreakPoints > 0) {
            showPreviewButton();
        } else {
            hidePreview();
        }
    }

    public void onBreakPointsRestored() {
        resumePreview();
    }

    public void setRetryVisible(boolean visible) {
        if (retryView != null) {
            retryView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setPreviewEnable(boolean enable) {
        previewEnable = enable;
        if (previewView != null) {
            previewView.setEnabled(enable);
        }
        resumePreview();
    }

    public void setPreviewBtnEnable(boolean enable) {
        previewBtnEnable = enable;
        resumePreview();
    }
}
