/*
 * Base fragment that manages one lazily created loading dialog. It can show the dialog with a
 * message and a dismiss callback, replace its text with a percentage, and hide it while dropping
 * any pending delayed dismiss. The dialog object is reused across shows, and a main-thread handler
 * is created on first use.
 */
package app.edit.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import app.widget.LoadingDialog2;

import java.util.Locale;

import tv.athena.core.sly.Sly;
import tv.athena.util.RuntimeInfo;

import app.log.Logger;

public class LoadingFragment extends Fragment {

    public Handler handler;

    public Runnable dismissRunnable;

    public LoadingDialog2 loadingDialog;

    public void dismissDialog(LoadingDialog2 dialog) {
        // Dismisses only when the dialog is not hidden, and any exception thrown by dismiss is
        // swallowed.
        if (dialog != null && dialog.isHidden() == false) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    public void cancelLoading() {
        if (dismissRunnable != null) {
            // The pending dismiss is removed and forgotten before closing, so it cannot fire after
            // this call.
            getHandler().removeCallbacks(dismissRunnable);
            dismissRunnable = null;
        }
        dismissDialog(loadingDialog);
    }

    public boolean isDialogShowing() {
        return null != loadingDialog && loadingDialog.getDialog() != null
                && loadingDialog.getDialog().isShowing();
    }

    public void showLoading(@StringRes int message, LoadingDialog2.DismissCallback callback) {
        showLoadingMessage(RuntimeInfo.getAppContext().getString(message), callback);
    }

    public void showLoadingMessage(String message, LoadingDialog2.DismissCallback callback) {
        Activity activity = getActivity();

        // No new dialog is created while the activity is missing or finishing, but an existing
        // dialog is still reused in that case.
        if (loadingDialog == null) {
            if (activity != null && !activity.isFinishing()) {
                loadingDialog = new LoadingDialog2();
            } else {
                return;
            }
        }
        try {
            loadingDialog.setMessage(message);
            loadingDialog.show(this, "ve base fragment loading show");
            loadingDialog.setDismissCallback(callback);
        } catch (Exception ex) {
            Logger.warn("VEBaseFragment", ex.toString());
        }
    }

    public void updateProgress(int percent) {
        if (isDialogShowing()) {
            // Replaces the message with just the percentage, so 42 becomes "42%"; nothing happens
            // when the dialog is not showing.
            loadingDialog.setMessage(String.format(Locale.US, "%s%%", percent));
        }
    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes this fragment from Sly when the fragment is destroyed.
        Sly.Companion.unSubscribe(this);
    }
}
