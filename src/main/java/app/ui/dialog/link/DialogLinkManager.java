/*
 * Keeps a weak reference to a context, an AlertDialog builder and the dialog currently in use, and
 * checks whether that context can still host a dialog. The click listeners in this package hold
 * the manager and read its dialog field only when tapped, so they act on whichever dialog
 * showDialog created most recently. The nested interfaces are the callback shapes those listeners
 * report to.
 */
package app.ui.dialog.link;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;

import com.yy.mobile.util.log.MLog;

import java.lang.ref.WeakReference;

import app.ui.dialog3.DialogShowCallback;

public class DialogLinkManager {

    private static final String TAG = "DialogLinkManager";

    /**
     * The reference is weak so the manager does not keep a closed activity in memory; every check
     * treats a cleared reference the same as having no context.
     */
    public WeakReference<Context> contextRef;
    public AlertDialog.Builder builder;
    public Dialog dialog;

    public DialogLinkManager(Context ctx) {
        contextRef = new WeakReference<>(ctx);
        builder = new AlertDialog.Builder(ctx);
        // The dialog is created at construction so that listeners and dismissSafely never see a
        // null dialog before the first showDialog call.
        dialog = builder.create();
    }

    // Returns whether the dialog can still be shown for the held context.
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean onConfirm() {
        // The checks run in order and stop at the first failure, logging a warning. A missing
        // context is rejected before anything casts it to an Activity.
        if (contextRef == null || contextRef.get() == null) {
            MLog.warn(TAG, "Fragment " + this + " not attached to Activity");
            return false;
        }

        // A null dialog passes this check; only an existing dialog without a window is rejected.
        if (dialog != null && dialog.getWindow() == null) {
            MLog.warn(TAG, "window null");
            return false;
        }
        if (contextRef.get() instanceof Activity && ((Activity) contextRef.get()).isFinishing()) {
            MLog.warn(TAG, "activity is finishing");
            return false;
        }
        // isDestroyed only exists from API 17 on, so the version test comes first and older
        // devices skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && contextRef.get() instanceof Activity && ((Activity) contextRef.get()).isDestroyed()) {
            MLog.warn(TAG, "activity is isDestroyed");
            return false;
        }
        return true;
    }

    public void dismissSafely() {
        // Nothing happens unless the context, the dialog and its window are all present. For an
        // activity context, a finishing activity also skips the dismiss.
        if (contextRef != null && contextRef.get() != null && dialog != null && dialog.getWindow() != null) {
            if (contextRef.get() instanceof Activity) {
                if (!((Activity) contextRef.get()).isFinishing()) {
                    dialog.dismiss();
                }
            } else {
                dialog.dismiss();
            }
        }
    }

    public void showDialog(DialogShowCallback callback) {
        // When any check in onConfirm fails, nothing is shown and the callback is not called.
        if (!onConfirm()) {
            MLog.info(TAG, "showTitleMessageClickableOkCancelDialog ActivityInvalid....");
            return;
        }
        // The old dialog is closed before its reference is replaced, or it would stay on screen
        // with nothing left to dismiss it. Creating a fresh dialog also picks up builder changes
        // made since the last show.
        if (dialog.isShowing()) dialog.dismiss();
        dialog = builder.create();
        dialog.show();
        // The callback gets the new dialog after show(). It must not be null, because it is called
        // without a check.
        callback.onShow(dialog);
    }

    /**
     * onSubmit returns false, so SubmitOrHideImeClick keeps the dialog open when this callback is
     * used.
     */
    public static class NoOpInputCallback implements InputCallback {
        @Override
        public void onConfirm() {

        }

        @Override
        public boolean onSubmit(String text) {
            return false;
        }

        @Override
        public void cancel() {

        }
    }

    public interface DialogFlag {
    }

    public interface FullDialogCallback {
        void onConfirm();

        void onAlternate();

        void onExtra();

        void onCancel();
    }

    public interface CheckedCallback {
        void onResult(boolean isChecked);

        void onCancel();
    }

    public interface ClickCallback {
        void onClick();
    }

    public interface SimpleCallback {
        void onComplete();
    }

    public interface InputCallback {
        void onConfirm();

        boolean onSubmit(String text);

        void cancel();
    }

    public interface DialogMarker {
    }

    public interface DialogTag {
    }

    public interface ExtendedDialogCallback extends DialogCallback {
        void onExtra();
    }

    public interface DialogCallback {
        void onConfirm();

        void onCancel();
    }
}
