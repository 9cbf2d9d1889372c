package app.component.manager.material;

import android.view.View;

import com.bi.minivideo.main.R;

import app.component.manager.RecordComponent;

/**
 * The record screen's MV (music video template) entry, with its guide bubble and tips. The entry
 * is offered only before the first segment is recorded; the guide and tips go away for good once
 * dismissed, and reset() puts the entry back to its first state.
 */
public class MaterialMvEntryComponent extends RecordComponent {
    public View entryView;
    public View guideView;
    public View tipsView;
    public boolean cleared;

    @Override
    public String getKey() {
        return "NewMaterialMvEntryComponent";
    }

    @Override
    public void setRootView(View rootView) {
        super.setRootView(rootView);
        if (rootView != null) {
            entryView = rootView.findViewById(R.id.record_mv_entry);
            guideView = rootView.findViewById(R.id.record_mv_guide);
            tipsView = rootView.findViewById(R.id.record_mv_tips);
        }
    }

    public void hideEntry() {
        setVisibility(entryView, View.GONE);
    }

    public void hideGuide() {
        setVisibility(guideView, View.GONE);
    }

    public void hideTips() {
        setVisibility(tipsView, View.GONE);
    }

    /** Closes the guide and tips around the entry. */
    public void dismiss() {
        hideGuide();
        hideTips();
    }

    public void hideMvEntry() {
        hideEntry();
        dismiss();
    }

    /** Forgets the MV state: the entry stays away until reset() or a refresh with no segments. */
    public void clearMvEntry() {
        cleared = true;
        hideMvEntry();
    }

    public void reset() {
        cleared = false;
        dismiss();
        refreshMvEntry();
    }

    /** Shown while nothing is recorded yet and the entry was not cleared. */
    public void refreshMvEntry() {
        boolean empty = recordModel == null || recordModel.mBreakPoints <= 0;
        setVisibility(entryView, empty && !cleared ? View.VISIBLE : View.GONE);
    }

    public void onRecordRestored() {
        refreshMvEntry();
    }

    private static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
