package app.ui.util;

import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.baseui.basecomponent.BaseFragment;

import app.ui.dialog2.PopupButton;

import java.util.ArrayList;

/**
 * Opens the picture taker with request code 2010, mode 3 and style 2, passing selectedPaths as the
 * preselection.
 */
public final class ImagePickClickListener implements PopupButton.ClickListener {
    public BaseActivity activity;
    public BaseFragment fragment;
    public ArrayList selectedPaths;

    @Override
    public void onClick() {
        ActivityPickerLauncher.launchPictureTaker(activity, fragment, 2010, 3,
                2, selectedPaths);
    }

}
