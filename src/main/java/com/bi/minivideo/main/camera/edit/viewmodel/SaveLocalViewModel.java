package com.bi.minivideo.main.camera.edit.viewmodel;

import androidx.lifecycle.ViewModel;

import edit.draft.EditDraftController;

/**
 * Shared by the edit screen's parts: the edit session (draft) whose video is saved to the device.
 */
public class SaveLocalViewModel extends ViewModel {

    private EditDraftController editSession;

    public void bindEditSession(EditDraftController editSession) {
        this.editSession = editSession;
    }

    public EditDraftController getEditSession() {
        return editSession;
    }
}
