/*
 * Implements the host interface by forwarding to the attached edit activity: the draft controller
 * comes from its edit session and the effect holder from its video player, and both are null when
 * detached.
 */
package app.video.effect.ui.base;

import com.bi.minivideo.main.camera.edit.EditActivity;

import edit.draft.EditDraftController;

public class EditActivityFragment extends EditFragment implements EditFragmentHost {

    @Override
    public EditDraftController getEditDraftController() {
        EditActivity activity = getEditActivity();
        if (activity == null) {
            return null;
        }
        return activity.getEditSession();
    }

    @Override
    public EffectHolder getEditPanelController() {
        EditActivity activity = getEditActivity();
        if (activity == null) {
            return null;
        }
        return activity.getVideoPlayer();
    }
}
