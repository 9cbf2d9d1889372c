/*
 * Gives fragments their draft controller and effect holder.
 */
package app.video.effect.ui.base;

import edit.draft.EditDraftController;

public interface EditFragmentHost {

    EditDraftController getEditDraftController();

    EffectHolder getEditPanelController();
}
