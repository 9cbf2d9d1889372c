package app.component.manager.local;

import android.view.View;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.RecordActivity;

import app.component.manager.RecordComponent;

/**
 * The record screen's entry for importing a local video. It is offered only before the first
 * segment is recorded: recording, a restored draft or another panel hide it.
 */
public class LocalVideoComponent extends RecordComponent {
    public View entryView;

    @Override
    public String getKey() {
        return "LocalVideoComponent";
    }

    @Override
    public void setRootView(View rootView) {
        super.setRootView(rootView);
        entryView = rootView != null ? rootView.findViewById(R.id.record_local_video_entry) : null;
        if (entryView != null) {
            entryView.setOnClickListener(v -> ((RecordActivity) activity).openLocalVideo(false));
        }
    }

    public void hideEntry() {
        if (entryView != null) {
            entryView.setVisibility(View.GONE);
        }
    }

    /** Shown while nothing is recorded yet, hidden once there are segments. */
    public void refreshVisibility() {
        if (entryView != null) {
            boolean empty = recordModel == null || recordModel.mBreakPoints <= 0;
            entryView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    /** A draft brought back its segments, so no local video can be added any more. */
    public void onRecordRestored() {
        refreshVisibility();
    }
}
