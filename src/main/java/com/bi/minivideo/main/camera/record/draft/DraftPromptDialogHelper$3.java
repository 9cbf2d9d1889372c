/*
 * Confirm-button handler that restores the given draft through its helper and then, when a
 * listener is set, reports onDraftAction with false and that draft.
 */
package com.bi.minivideo.main.camera.record.draft;

import com.bi.baseui.dialog.ConfirmDialog;

import app.video.main.draft.DraftInfo;
import app.video.main.camera.record.component.draft.DraftPromptDialogHelper;

public class DraftPromptDialogHelper$3 extends ConfirmDialog.Builder.ConfirmListener {
    public final DraftPromptDialogHelper this$0;
    public final DraftInfo val$draft;

    public DraftPromptDialogHelper$3(DraftPromptDialogHelper draftPromptDialogHelper, DraftInfo draftInfo) {
        this.this$0 = draftPromptDialogHelper;
        this.val$draft = draftInfo;
    }

    @Override
    public void onConfirm() {
        // Unlike the continue handler, this one passes the draft to restore explicitly; the
        // listener is told only after restoreDraft returns.
        DraftPromptDialogHelper.restoreDraft(this.this$0, this.val$draft);
        if (DraftPromptDialogHelper.getListener(this.this$0) != null) {
            DraftPromptDialogHelper.getListener(this.this$0).onDraftAction(false, this.val$draft);
        }
    }
}
