/*
 * Confirm-button handler for a draft prompt. It continues the pending draft through its helper and
 * then, when a listener is set, reports onDraftAction with false and the draft.
 */
package com.bi.minivideo.main.camera.record.draft;

import com.bi.baseui.dialog.ConfirmDialog;

import app.video.main.draft.DraftInfo;
import app.video.main.camera.record.component.draft.DraftPromptDialogHelper;

public class DraftPromptDialogHelper$1 extends ConfirmDialog.Builder.ConfirmListener {
    public final DraftPromptDialogHelper this$0;
    public final DraftInfo val$draft;

    public DraftPromptDialogHelper$1(DraftPromptDialogHelper draftPromptDialogHelper, DraftInfo draftInfo) {
        this.this$0 = draftPromptDialogHelper;
        this.val$draft = draftInfo;
    }

    @Override
    public void onConfirm() {
        // The helper acts on the draft before the listener is told, so the listener runs after
        // continueDraft has returned.
        DraftPromptDialogHelper.continueDraft(this.this$0);
        if (DraftPromptDialogHelper.getListener(this.this$0) != null) {
            DraftPromptDialogHelper.getListener(this.this$0).onDraftAction(false, this.val$draft);
        }
    }
}
