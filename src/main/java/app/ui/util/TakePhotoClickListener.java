package app.ui.util;

import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.baseui.basecomponent.BaseFragment;

import app.ui.dialog2.PopupButton;

/**
 * Opens the picture taker with request code 2011, mode 1 and style 2, with no preselected paths.
 */
public final class TakePhotoClickListener implements PopupButton.ClickListener {

    public BaseActivity activity;
    public BaseFragment fragment;


    @Override
    public void onClick() {
        ActivityPickerLauncher.launchPictureTaker(activity, fragment, 2011, 1,
                2, null);
    }
}
