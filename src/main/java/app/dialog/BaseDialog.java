/*
 * Base for dialog wrappers. The constructor makes a Dialog in the bi_dialog style, tied to the
 * activity and with no content; subclasses add the content. showDialog shows it only while
 * isActivityGone is false, that is, while the activity is non-null and neither finishing nor
 * destroyed.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ai.fly.base.R;

public abstract class BaseDialog implements DialogProvider {
    public Dialog dialog;
    public Activity activity;

    public BaseDialog(Activity _activity) {
        activity = _activity;
        dialog = new Dialog(activity, R.style.bi_dialog);
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public boolean isActivityGone() {
        if (activity == null) {
            return true;
        }
        return activity.isFinishing() || activity.isDestroyed();
    }

    public boolean isDialogShowing() {
        return dialog.isShowing();
    }

    public void setWidthRatio(float ratio) {
        DisplayMetrics metrics = new DisplayMetrics();
        dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Width becomes ratio times the display width, so a ratio of 0.8 on a 1080-pixel-wide
        // screen gives 864 pixels.
        layoutParams.width = (int) (metrics.widthPixels * ratio);
        dialog.getWindow().setAttributes(layoutParams);
    }

    public void showDialog() {
        if (!this.isActivityGone()) {
            dialog.show();
        }
    }

    public static interface DismissListener {

    }

}
