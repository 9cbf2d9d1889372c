/*
 * Cancel-button handler that only reports onDraftAction with true and null to any listener; unlike
 * the other cancel handler, it deletes no draft and leaves the MemoryInfo in-draft-prompt flag
 * untouched.
 */
package com.bi.minivideo.main.camera.record.draft;

import com.bi.baseui.dialog.ConfirmDialog;

import app.video.main.camera.record.component.draft.DraftPromptDialogHelper;

public class DraftPromptDialogHelper$4 extends ConfirmDialog.Builder.CancelListener {
    public final DraftPromptDialogHelper this$0;

    public DraftPromptDialogHelper$4(DraftPromptDialogHelper draftPromptDialogHelper) {
        this.this$0 = draftPromptDialogHelper;
    }

    @Override
    public void onCancel() {
        if (DraftPromptDialogHelper.getListener(this.this$0) != null) {
            DraftPromptDialogHelper.getListener(this.this$0).onDraftAction(true, null);
        }
    }
}
