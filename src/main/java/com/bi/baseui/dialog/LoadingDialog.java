package com.bi.baseui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/** A modal spinner, built with {@link Builder}; optionally covers the whole screen. */
public class LoadingDialog extends DialogFragment {
    private static final String KEY_OUTSIDE = "canceled_on_touch_outside";
    private static final String KEY_FULL_SCREEN = "show_full_screen";
    private static final String KEY_TEXT = "text";
    private static final String TAG = "LoadingDialog";

    public static class Builder {
        private boolean canceledOnTouchOutside;
        private boolean showFullScreen;
        private String text;

        /** A line shown under the spinner. */
        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceled) {
            this.canceledOnTouchOutside = canceled;
            return this;
        }

        public Builder showFullScreen(boolean fullScreen) {
            this.showFullScreen = fullScreen;
            return this;
        }

        public LoadingDialog build() {
            LoadingDialog dialog = new LoadingDialog();
            Bundle args = new Bundle();
            args.putBoolean(KEY_OUTSIDE, canceledOnTouchOutside);
            args.putBoolean(KEY_FULL_SCREEN, showFullScreen);
            args.putString(KEY_TEXT, text);
            dialog.setArguments(args);
            return dialog;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        ProgressBar bar = new ProgressBar(inflater.getContext());
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        String text = getArguments() == null ? null : getArguments().getString(KEY_TEXT);
        if (text != null) {
            android.widget.TextView label = new android.widget.TextView(inflater.getContext());
            label.setText(text);
            root.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Bundle args = getArguments();
        if (dialog == null || args == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(args.getBoolean(KEY_OUTSIDE));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (args.getBoolean(KEY_FULL_SCREEN)) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    /** Shows the dialog over the given activity, unless it is already added or the activity's state is saved. */
    public void showInActivity(androidx.fragment.app.FragmentActivity activity) {
        if (activity == null || activity.isFinishing() || isAdded()) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager.isStateSaved() || manager.isDestroyed()) {
            return;
        }
        show(manager, TAG);
    }

    /** Shows the dialog over the given fragment, unless it is already added or the fragment's state is saved. */
    public void show(Fragment host) {
        if (host == null || !host.isAdded() || isAdded()) {
            return;
        }
        FragmentManager manager = host.getChildFragmentManager();
        if (manager.isStateSaved() || manager.isDestroyed()) {
            return;
        }
        show(manager, TAG);
    }
}
