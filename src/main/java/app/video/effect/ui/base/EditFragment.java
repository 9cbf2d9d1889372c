/*
 * Base fragment for the edit screen that throws on attach unless the activity is an EditActivity,
 * which keeps the cast in getEditActivity valid while attached; show and hide run fragment
 * transactions committed allowing state loss.
 */
package app.video.effect.ui.base;

import android.content.Context;

import com.bi.baseui.basecomponent.BaseFragment;
import com.bi.minivideo.main.camera.edit.EditActivity;

import androidx.fragment.app.FragmentManager;

public class EditFragment extends BaseFragment {

    public void showFragment() {
        final FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            // Allowing state loss lets this commit after the activity saved its state instead of
            // throwing; without a manager nothing happens.
            fragmentManager.beginTransaction().show(this).commitAllowingStateLoss();
        }
    }

    public void hideFragment() {
        final FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.beginTransaction().hide(this).commitAllowingStateLoss();
        }
    }

    public EditActivity getEditActivity() {
        // Yields null once detached, because getActivity is then null.
        return (EditActivity) getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(getActivity() instanceof EditActivity)) {
            throw new RuntimeException("EditFragment must use with com.bi.minivideo.main.camera.edit.EditActivity");
        }
    }
}
