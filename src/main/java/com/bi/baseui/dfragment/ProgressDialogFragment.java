/*
 * Shows a title-less progress spinner with a tip line read from a ProgressDFContentStyle in the
 * arguments under its TAG, and reports its closing through an optional DismissListener. The
 * listener, set through the public field, is called from onDismiss at most once and is dropped in
 * onDestroy. show is replaced by a direct add-and-commit that allows state loss, so it can be
 * called after the host has saved its state.
 */
package com.bi.baseui.dfragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bi.baseui.R;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.trello.rxlifecycle3.components.support.RxDialogFragment;

public class ProgressDialogFragment extends RxDialogFragment {
    public TextView tipView;

    public interface DismissListener {
        void onDismiss();
    }

    public static class ProgressDFContentStyle extends DFContentStyle {
        public static final String TAG = ProgressDFContentStyle.class.getSimpleName();
        public String tip;

        public ProgressDFContentStyle(String tip, boolean outsideCancelable, boolean cancelable) {
            super(outsideCancelable, cancelable);
            this.tip = tip;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final View view = inflater.inflate(R.layout.df_progress, container, false);

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        tipView = (TextView)view.findViewById(R.id.tv_tip);

        // Arguments must hold the style under TAG; a missing entry leaves style null and the next
        // line throws.
        ProgressDFContentStyle style = (ProgressDFContentStyle) getArguments().getSerializable(ProgressDFContentStyle.TAG);

        tipView.setText(style.tip);

        // cancelable governs the back key and outsideCancelable governs taps outside the window;
        // both come from the caller's style.
        getDialog().setCancelable(style.cancelable);
        getDialog().setCanceledOnTouchOutside(style.outsideCancelable);

        return view;
    }

    /**
     * Set by the caller before or while the dialog is shown; null means nobody is told about the
     * dismiss.
     */
    public ProgressDialogFragment.DismissListener listener = null;

    @Override
    public void onDestroy() {
        this.listener = null;
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Called before super.onDismiss and then nulled, so a repeated dismiss callback does not
        // fire it twice.
        if (listener != null) {
            listener.onDismiss();
            listener = null;
        }
        super.onDismiss(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss does not throw when the manager has already saved state; in that
        // case the added dialog can be lost if state is later restored.
        FragmentTransaction tx = manager.beginTransaction();
        tx.add(this, tag);
        tx.commitAllowingStateLoss();
    }

}
