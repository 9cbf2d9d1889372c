package app.base;

import androidx.fragment.app.DialogFragment;

/** Base of the app's full-screen dialog fragments: hide() closes the dialog, even after its host saved its state. */
public class BaseDialogFragment extends DialogFragment {

    public void hide() {
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}
