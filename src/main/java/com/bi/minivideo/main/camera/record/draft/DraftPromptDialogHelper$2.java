/*
 * Cancel-button handler for a draft prompt. It deletes the draft unless it is a publish draft,
 * tells any listener onDraftAction with true and null, and then clears the in-draft-prompt flag in
 * MemoryInfo.
 */
package com.bi.minivideo.main.camera.record.draft;

import com.bi.baseui.dialog.ConfirmDialog;

import app.video.main.draft.DraftInfo;
import app.video.main.draft.MemoryInfo;
import app.video.main.camera.record.component.draft.DraftPromptDialogHelper;

public class DraftPromptDialogHelper$2 extends ConfirmDialog.Builder.CancelListener {
    public final DraftPromptDialogHelper this$0;
    public final DraftInfo val$draft;
    public final boolean val$isPublishDraft;

    public DraftPromptDialogHelper$2(DraftPromptDialogHelper draftPromptDialogHelper, boolean z, DraftInfo draftInfo) {
        this.this$0 = draftPromptDialogHelper;
        this.val$isPublishDraft = z;
        this.val$draft = draftInfo;
    }

    @Override
    public void onCancel() {
        // A declined publish draft stays in storage; any other draft is deleted by its draftId
        // before the listener is told.
        if (!this.val$isPublishDraft) {
            DraftPromptDialogHelper.getDraftCore(this.this$0).deleteDraft(this.val$draft.draftId);
        }
        if (DraftPromptDialogHelper.getListener(this.this$0) != null) {
            DraftPromptDialogHelper.getListener(this.this$0).onDraftAction(true, null);
        }
        MemoryInfo.setInDraftPrompt(false);
    }
}
