package app.component.manager.preview;

import android.view.View;

import com.bi.minivideo.main.R;

import app.component.manager.RecordComponent;

/**
 * The record screen's preview button (shown once segments exist) and its retry button. The
 * button can be switched off by the record flow (setPreviewEnable) and by a Lua game
 * (setPreviewBtnEnable); it is shown only while both allow it.
 */
public class RecordPreviewComponent extends RecordComponent {
    public View previewView;
    public View retryView;
    public boolean previewEnable = true;
    public boolean previewBtnEnable = true;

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
        }
    }

    public void showPreview() {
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
            showPreview();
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
    }

    public void setPreviewBtnEnable(boolean enable) {
        previewBtnEnable = enable;
        resumePreview();
    }
}
