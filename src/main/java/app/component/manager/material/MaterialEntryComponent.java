package app.component.manager.material;

import android.view.View;

import com.bi.minivideo.main.R;

import app.component.manager.RecordComponent;

/**
 * The record screen's entry to the material (template) list. Like the local-video entry it is
 * offered only before the first segment is recorded.
 */
public class MaterialEntryComponent extends RecordComponent {
    public View entryView;

    @Override
    public String getKey() {
        return "MaterialEntryComponent";
    }

    @Override
    public void setRootView(View rootView) {
        super.setRootView(rootView);
        entryView = rootView != null ? rootView.findViewById(R.id.record_material_entry) : null;
    }

    public void hideEntry() {
        if (entryView != null) {
            entryView.setVisibility(View.GONE);
        }
    }

    /** Shown while nothing is recorded yet, hidden once there are segments. */
    public void refreshEntry() {
        if (entryView != null) {
            boolean empty = recordModel == null || recordModel.mBreakPoints <= 0;
            entryView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    public void onRecordRestored() {
        refreshEntry();
    }
}
