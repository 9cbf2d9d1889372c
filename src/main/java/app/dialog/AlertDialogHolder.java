/*
 * Wraps a styled Dialog built from a fixed layout as a two-button alert. The constructor sizes the
 * window, finds the title, message, icon and button views, and hides the title and message until a
 * setter gives them text. The setters return this, so calls can be chained before show(). Both
 * buttons dismiss the dialog first and then report to the one onButtonClickListener, passing 0 for
 * cancel and 1 for ok; ProgressDialogClickListener relies on that 1. show() calls dialog.show()
 * only when the activity's state and the Android version allow it.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.fly.base.BaseActivity;
import com.ai.fly.base.R;

/**
 * alert dialog, usually contains
 * At most two buttons:
 * 1. cancel
 * 2. ok
 */
public class AlertDialogHolder implements DialogProvider {

    public Dialog dialog;
    public TextView titleView, messageView;
    public Button cancelButton, okButton;
    public Activity activity;
    public ImageView belowTitleIcon;

    /**
     * One listener serves both buttons. Its which argument is 0 for cancel and 1 for ok, not
     * DialogInterface's BUTTON_ constants.
     */
    public DialogInterface.OnClickListener onButtonClickListener;

    public AlertDialogHolder(Activity _activity) {
        dialog = new Dialog(_activity, R.style.bi_dialog);
        activity = _activity;
        dialog.setContentView(R.layout.bi_alert_dialog_layout);

        //check if landscape mode
        int orientation = activity.getResources().getConfiguration().orientation;
        boolean isLandScapeMode = (orientation == Configuration.ORIENTATION_LANDSCAPE);

        // set width to View
        DisplayMetrics metrics = new DisplayMetrics();
        dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Width is a fraction of the display width: 0.5 in landscape and 0.8 otherwise, so a
        // 1080-pixel-wide portrait screen gives (int)(1080 * 0.8) = 864 pixels.
        layoutParams.width = (int) (metrics.widthPixels * (isLandScapeMode ? 0.5 : 0.8));
        dialog.getWindow().setAttributes(layoutParams);

        // A tap outside does nothing, so only the buttons, or back while cancelable, close the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);

        ImageView iconView = (ImageView) dialog.findViewById(R.id.above_title_iv);
        belowTitleIcon = (ImageView) dialog.findViewById(R.id.below_title_iv);
        titleView = (TextView) dialog.findViewById(R.id.box_alert_dialog_title_tv);
        messageView = (TextView) dialog.findViewById(R.id.box_alert_dialog_message_tv);
        // Makes clickable spans in the message text respond to taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        // Title and message stay hidden, taking no space, unless setTitleRes, setMessageRes or
        // setMessage shows them.
        titleView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        cancelButton = (Button) dialog.findViewById(R.id.box_alert_dialog_cannel_btn);
        okButton = (Button) dialog.findViewById(R.id.box_alert_dialog_ok_btn);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal comes before the callback, so the listener receives a dialog that is
                // already dismissed.
                dismissDialog();
                if (onButtonClickListener != null) {
                    // 0: cancel button
                    onButtonClickListener.onClick(dialog, 0);
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
                if (onButtonClickListener != null) {
                    // 1: ok button
                    onButtonClickListener.onClick(dialog, 1);
                }
            }
        });
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public AlertDialogHolder setCancelable(boolean isCancelable) {
        dialog.setCancelable(isCancelable);
        return this;
    }

    public boolean isDialogShowing() {
        return dialog.isShowing();
    }


    /**
     * set the icon below title icon
     */
    public AlertDialogHolder setIconRes(int resId) {
        // Changes only the image; the icon view's visibility stays as the layout sets it.
        belowTitleIcon.setImageResource(resId);
        return this;
    }

    public AlertDialogHolder setTitleRes(int resId) {
        titleView.setText(resId);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialogHolder setCancelTextRes(int resId) {
        cancelButton.setText(resId);
        return this;
    }

    @Deprecated
    public AlertDialogHolder setCancelText(CharSequence cancelText) {
        cancelButton.setText(cancelText);
        return this;
    }

    public AlertDialogHolder setCancelTextColor(int color) {
        cancelButton.setTextColor(color);
        return this;
    }

    public AlertDialogHolder setMessageRes(int resId) {
        messageView.setText(resId);
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialogHolder setMessage(CharSequence messageText) {
        // Null or empty text is ignored, leaving any earlier message and its visibility unchanged.
        if (!TextUtils.isEmpty(messageText)) {
            messageView.setText(messageText);
            messageView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public AlertDialogHolder setOkTextRes(int resId) {
        okButton.setText(resId);
        return this;
    }

    /**
     * Takes a View visibility constant, such as View.GONE, to hide the ok button.
     */
    public AlertDialogHolder setOkVisibility(int visibility) {
        okButton.setVisibility(visibility);
        return this;
    }

    @Deprecated
    public AlertDialogHolder setOkText(CharSequence okText) {
        okButton.setText(okText);
        return this;
    }

    /**
     * Replaces any earlier listener; with null, the buttons only dismiss.
     */
    public AlertDialogHolder setOnButtonClickListener(DialogInterface.OnClickListener listener) {
        onButtonClickListener = listener;
        return this;
    }


    public void show() {
        // From API 17 on, the dialog shows only when isDestroyed reports false. A BaseActivity is
        // checked first through its own type, then any Activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity instanceof BaseActivity && !((BaseActivity) activity).isDestroyed()) {
                dialog.show();
                return;
            }
            if (activity instanceof Activity && !activity.isDestroyed()) {
                dialog.show();
                return;
            }
        }
        // Below API 17, a BaseActivity still must not report destroyed, while any other non-null
        // Activity is shown without a state check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                && (activity instanceof BaseActivity ? !((BaseActivity) activity).isDestroyed()
                : activity instanceof Activity)) {
            dialog.show();
        }

    }
}
