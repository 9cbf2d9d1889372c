/*
 * Shows a confirmation dialog whose title, message, button labels, listeners and display options
 * are gathered by the Parcelable Builder and passed in through the fragment arguments. build or
 * newInstance stores the builder under "ARG_BUILDER". onCreate reads it back and picks the theme,
 * onCreateView inflates and fills the layout, and onStart sizes the window and applies the cancel
 * and full-screen settings. Button taps call the matching builder listener and then hide, which
 * dismisses; every dismiss, whatever its cause, reaches the optional ConfirmDismissListener. The
 * view and window steps read the builder without a null check, so it must be restored before they
 * run.
 */
package com.bi.baseui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bi.baseui.R;
import com.yy.mobile.util.log.MLog;

import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;

public class ConfirmDialog extends DialogFragment {
    /**
     * Restored from the arguments in onCreate; null until then.
     */
    public Builder builder;
    /**
     * Kept outside the builder and never parcelled, so an instance recreated by the system starts
     * with it null.
     */
    public ConfirmDialog.ConfirmDismissListener listener;
    public TextView titleView;
    public TextView contentView;
    public TextView confirmView;
    public TextView cancelView;
    public View dividerView;

    public static ConfirmDialog createDialog(Builder builder) {
        return newInstance(builder);
    }

    /**
     * Calls the builder's cancel listener, if any, and closes; a close by back key or outside tap
     * does not pass through here.
     */
    private void onCancelClicked(View view) {
        if (this.builder.cancelListener != null) {
            this.builder.cancelListener.onCancel();
        }

        this.hide();
    }

    /**
     * Same pattern as cancel: the confirm listener, if set, runs before the dialog is dismissed.
     */
    private void onConfirmClicked(View view) {
        if (this.builder.confirmListener != null) {
            this.builder.confirmListener.onConfirm();
        }

        this.hide();
    }

    /**
     * The builder goes into the arguments Bundle; its writeToParcel and CREATOR are exercised when
     * that Bundle is written to a parcel, such as when fragment state is saved.
     */
    public static ConfirmDialog newInstance(Builder builder) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle arg = new Bundle();
        arg.putParcelable("ARG_BUILDER", builder);
        dialog.setArguments(arg);
        return dialog;
    }

    public final int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Called from onCreate, so after recreation the builder is rebuilt from the saved arguments.
     */
    public final void restoreBuilder() {
        this.builder = (Builder)this.getArguments().getParcelable("ARG_BUILDER");
    }

    /**
     * Empty or null button labels keep the layout's own text, while an empty title or content
     * hides that view instead.
     */
    public final void initViews(View view) {
        this.dividerView = view.findViewById(R.id.divider);
        this.cancelView = (TextView)view.findViewById(R.id.tv_cancel);
        if (!TextUtils.isEmpty(this.builder.cancel)) {
            this.cancelView.setText(this.builder.cancel);
        }

        this.cancelView.setOnClickListener((v) -> {
            this.onCancelClicked(v);
        });
        // Hiding either button also hides the divider between them.
        if (this.builder.hideCancel) {
            this.cancelView.setVisibility(View.GONE);
            this.dividerView.setVisibility(View.GONE);
        }

        this.confirmView = (TextView)view.findViewById(R.id.tv_confirm);
        if (!TextUtils.isEmpty(this.builder.confirm)) {
            this.confirmView.setText(this.builder.confirm);
        }

        this.confirmView.setOnClickListener((v) -> {
            this.onConfirmClicked(v);
        });
        if (this.builder.hideConfirm) {
            this.confirmView.setVisibility(View.GONE);
            this.dividerView.setVisibility(View.GONE);
        }

        this.titleView = (TextView)view.findViewById(R.id.tv_title);
        this.contentView = (TextView)view.findViewById(R.id.tv_content);
        if (!TextUtils.isEmpty(this.builder.title)) {
            this.titleView.setText(this.builder.title);
        } else {
            this.titleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(this.builder.content)) {
            // With parseContentHtml, markup such as bold tags is rendered as styled text;
            // otherwise the string is shown as written.
            if (this.builder.parseContentHtml) {
                this.contentView.setText(Html.fromHtml(this.builder.content));
            } else {
                this.contentView.setText(this.builder.content);
            }
        } else {
            this.contentView.setVisibility(View.GONE);
        }

        // Applied even when the content view has been hidden.
        this.contentView.setTextIsSelectable(this.builder.canSelectText);
    }

    public void setDismissListener(ConfirmDialog.ConfirmDismissListener listener) {
        this.listener = listener;
    }

    /**
     * A styleId of 0, the default for an unset int and equal to Resources.ID_NULL, falls back to
     * LoadingDialog. setStyle has to run before the dialog is created, which is why it is called
     * from onCreate.
     */
    public final void applyStyle() {
        if (this.builder == null) {
            return;
        }
        if (this.builder.styleId != Resources.ID_NULL) {
            this.setStyle(STYLE_NO_TITLE, this.builder.styleId);
        } else {
            this.setStyle(STYLE_NO_TITLE, R.style.LoadingDialog);
        }

    }

    /**
     * Any exception from show, such as one thrown after the host saved its state, is printed and
     * swallowed, and the dialog is simply not shown. Both show methods use the tag
     * "confirm_dialog".
     */
    public void showInFragment(Fragment fragment) {
        try {
            this.show(fragment.getChildFragmentManager(), "confirm_dialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showInActivity(FragmentActivity activity) {
        try {
            this.show(activity.getSupportFragmentManager(), "confirm_dialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the navigation bar in sticky immersive mode; it does nothing when the dialog or its
     * window does not exist yet.
     */
    public final void applyFullScreen() {
        if (this.getDialog() != null) {
            if (this.getDialog().getWindow() != null) {
                if (this.builder.showFullScreen) {
                    this.getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }

            }
        }
    }

    /**
     * Dismisses with state loss allowed; any exception is printed and swallowed, so callers never
     * see a failure.
     */
    public void hide() {
        try {
            this.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When no dialog exists yet, asking for the layout inflater makes DialogFragment create it, so
     * super.onActivityCreated has a dialog to attach the view to.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        if (this.getDialog() == null) {
            this.onGetLayoutInflater(savedInstanceState);
        }
        super.onActivityCreated(savedInstanceState);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The builder must be restored first because applyStyle reads its styleId.
        this.restoreBuilder();
        this.applyStyle();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base result is discarded; the inflated confirm layout is what gets returned.
        super.onCreateView(inflater,container,savedInstanceState);
        // Applied before the window is shown; onStart applies the same flags again after showing.
        this.applyFullScreen();
        View view = inflater.inflate(R.layout.layout_confirm_dialog, container, false);
        this.initViews(view);
        return view;
    }

    /**
     * Runs after the base handling on every dismiss, whether from a button, the back key or an
     * outside tap; the listener is kept, so it fires again if the same instance is shown and
     * dismissed again.
     */
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.listener != null) {
            this.listener.onDismiss();
        }
    }

    public void onStart() {
        final Dialog dialog = this.getDialog();
        // In full screen mode the window is shown unfocusable first, then made focusable after the system UI flags are applied
        if (this.builder.showFullScreen && dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        super.onStart();
        if (dialog != null) {
            if (dialog.getWindow() != null) {
                // This runs after super.onStart has shown the dialog. It fixes the window to 280dp
                // wide with wrap-content height (-2); at density 3 that is 840px.
                dialog.getWindow().setLayout(this.dpToPx(280), -2);
            }

            // The single canceledOnTouchOutside flag drives both back-key cancel and outside-tap
            // cancel.
            dialog.setCancelable(this.builder.canceledOnTouchOutside);
            dialog.setCanceledOnTouchOutside(this.builder.canceledOnTouchOutside);
            // After the dialog is shown, the immersive flags are applied again and
            // FLAG_NOT_FOCUSABLE is cleared so the dialog can take input.
            if (this.builder.showFullScreen) {
                this.applyFullScreen();
                if (dialog.getWindow() != null) {
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            }
        }

    }

    public interface ConfirmDismissListener {
        void onDismiss();
    }

    /**
     * Holds every dialog option and travels in the arguments; each setter returns this for
     * chaining. canceledOnTouchOutside defaults to true; the other fields start as false, null or
     * 0.
     */
    public static class Builder implements Parcelable {
        private String title;
        private String content;
        private String confirm;
        private String cancel;
        private ConfirmDialog.Builder.ConfirmListener confirmListener;
        private ConfirmDialog.Builder.CancelListener cancelListener;
        private boolean hideConfirm;
        private boolean hideCancel;
        private boolean canceledOnTouchOutside = true;
        private boolean parseContentHtml;
        private boolean canSelectText = false;
        private int styleId;
        private boolean showFullScreen;
        public static final Creator<ConfirmDialog.Builder> CREATOR = new Creator<ConfirmDialog.Builder>() {
            public ConfirmDialog.Builder createFromParcel(Parcel source) {
                // Fields are read in exactly the order writeToParcel writes them, so any new field
                // has to be added at the same position in both.
                Builder builder = new Builder();
                builder.title = source.readString();
                builder.content = source.readString();
                builder.hideConfirm = source.readByte() != 0;
                builder.hideCancel = source.readByte() != 0;
                builder.parseContentHtml = source.readByte() != 0;
                builder.confirm = source.readString();
                builder.cancel = source.readString();
                builder.canceledOnTouchOutside = source.readByte() != 0;
                builder.styleId = source.readInt();
                // A listener that cannot be rebuilt is logged and left null, and reading continues
                // with the remaining fields.
                try {
                    // The marker interface serves only as a source for the class loader used to
                    // resolve the listener class.
                    builder.confirmListener = source.readParcelable(ConfirmDialog.Builder.Confirmable.class.getClassLoader());
                } catch (Throwable e) {
                    MLog.error("ComfirmDialog", Log.getStackTraceString(e));
                }
                try {
                    builder.cancelListener = source.readParcelable(ConfirmDialog.Builder.Cancelable.class.getClassLoader());
                } catch (Throwable e) {
                    MLog.error("ComfirmDialog", Log.getStackTraceString(e));
                }

                builder.showFullScreen = source.readByte() != 0;
                builder.canSelectText = source.readByte() != 0;
                return builder;
            }

            public ConfirmDialog.Builder[] newArray(int size) {
                return new ConfirmDialog.Builder[size];
            }
        };

        public ConfirmDialog.Builder title(String title) {
            this.title = title;
            return this;
        }

        public ConfirmDialog.Builder content(String content) {
            this.content = content;
            return this;
        }

        public ConfirmDialog.Builder confirmText(String text) {
            this.confirm = text;
            return this;
        }

        public ConfirmDialog.Builder cancelText(String text) {
            this.cancel = text;
            return this;
        }

        public ConfirmDialog.Builder confirmListener(ConfirmDialog.Builder.ConfirmListener listener) {
            this.confirmListener = listener;
            return this;
        }

        public ConfirmDialog.Builder cancelListener(ConfirmDialog.Builder.CancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public ConfirmDialog.Builder hideConfirm(boolean hide) {
            this.hideConfirm = hide;
            return this;
        }

        public ConfirmDialog.Builder hideCancel(boolean hide) {
            this.hideCancel = hide;
            return this;
        }

        public ConfirmDialog.Builder canceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public ConfirmDialog.Builder parseContentHtml(boolean enable) {
            this.parseContentHtml = enable;
            return this;
        }

        public ConfirmDialog.Builder canSelectText(boolean canSelect) {
            this.canSelectText = canSelect;
            return this;
        }

        public ConfirmDialog.Builder style(@StyleRes int styleId) {
            this.styleId = styleId;
            return this;
        }

        public ConfirmDialog.Builder showFullScreen(boolean showFullScreen) {
            this.showFullScreen = showFullScreen;
            return this;
        }

        /**
         * Same as ConfirmDialog.createDialog(this), which wraps the builder into new fragment
         * arguments.
         */
        public ConfirmDialog build() {
            return ConfirmDialog.createDialog(this);
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.content);
            dest.writeByte((byte)(this.hideConfirm ? 1 : 0));
            dest.writeByte((byte)(this.hideCancel ? 1 : 0));
            dest.writeByte((byte)(this.parseContentHtml ? 1 : 0));
            dest.writeString(this.confirm);
            dest.writeString(this.cancel);
            dest.writeByte((byte)(this.canceledOnTouchOutside ? 1 : 0));
            dest.writeInt(this.styleId);

            // writeParcelable records each listener's class name ahead of its contents, which are
            // empty for both listener types.
            dest.writeParcelable(this.confirmListener, flags);
            dest.writeParcelable(this.cancelListener, flags);

            dest.writeByte((byte)(this.showFullScreen ? 1 : 0));
            dest.writeByte((byte)(this.canSelectText ? 1 : 0));
        }

        /**
         * Marker type used by createFromParcel only to obtain a class loader.
         */
        public interface Cancelable {
        }

        @SuppressLint({"ParcelCreator"})
        public abstract static class CancelListener implements ConfirmDialog.Builder.Cancelable, Parcelable {
            public int describeContents() {
                return 0;
            }

            public void writeToParcel(Parcel dest, int flags) {
            }

            public abstract void onCancel();
        }

        public interface Confirmable {
        }

        @SuppressLint({"ParcelCreator"})
        public abstract static class ConfirmListener implements ConfirmDialog.Builder.Confirmable, Parcelable {
            public int describeContents() {
                return 0;
            }

            public void writeToParcel(Parcel dest, int flags) {
            }

            public abstract void onConfirm();
        }
    }
}
