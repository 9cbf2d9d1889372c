/*
 * Shows a two-button confirmation dialog whose message and button labels come from an
 * OkCancelFContentStyle stored in the fragment arguments under its TAG. onCreateView reads that
 * style, fills the three text views and wires each button to its click handler. Each handler calls
 * the listener once and then dismisses. The listener is a public field the caller sets before
 * showing; it is cleared after it fires and again in onDestroyView, so it does not outlive the
 * view.
 */
package com.bi.baseui.dfragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bi.baseui.R;

import com.trello.rxlifecycle3.components.support.RxDialogFragment;

public class OkCancelDialogFragment extends RxDialogFragment {
    public TextView cancelView;
    public TextView messageView;
    public OkCancelListener listener;
    public TextView okView;

    public interface  OkCancelListener {
        void onOk();
        void cancel();
    }

    /**
     * Carries the three strings plus the two cancel flags passed to DFContentStyle; it must be put
     * into the arguments under TAG before the dialog is shown.
     */
    public static class OkCancelFContentStyle extends DFContentStyle {
        public static final String TAG = OkCancelFContentStyle.class.getSimpleName();
        public String tip;
        public String ok;
        public String cancel;

        public OkCancelFContentStyle(String tip, String ok, String cancel, boolean outsideCancelable, boolean cancelable) {
            super(outsideCancelable, cancelable);
            this.tip = tip;
            this.ok = ok;
            this.cancel = cancel;
        }

    }

    /**
     * The listener is nulled right after onOk, so a second tap arriving before the dismiss
     * completes only dismisses again and does not call onOk twice.
     */
    private void onOkClicked(View view) {
        if (listener != null){
            listener.onOk();
            listener = null;
        }
        // Allowing state loss lets the dialog close even after the host has saved its state, where
        // a plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    private void onCancelClicked(View view) {
        if (listener != null){
            listener.cancel();
            listener = null;
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);
        final View view = inflater.inflate(R.layout.df_ok_cancel, container, false);

        messageView = (TextView)view.findViewById(R.id.tv_message);
        cancelView = (TextView)view.findViewById(R.id.tv_cancel);
        okView = (TextView)view.findViewById(R.id.tv_ok);

        // getSerializable returns null when no style was stored under TAG, and the setText calls
        // below then throw.
        OkCancelFContentStyle style = (OkCancelFContentStyle) getArguments().getSerializable(OkCancelFContentStyle.TAG);

        messageView.setText(style.tip);
        cancelView.setText(style.cancel);
        okView.setText(style.ok);

        // These run after the setCanceledOnTouchOutside(true) above, so the style's flag is the
        // one that holds; cancelable governs the back key.
        getDialog().setCancelable(style.cancelable);
        getDialog().setCanceledOnTouchOutside(style.outsideCancelable);

        cancelView.setOnClickListener(v -> onCancelClicked(v));
        okView.setOnClickListener(v -> onOkClicked(v));

        return view;

    }

    @Override
    public void onDestroyView() {
        messageView = null;
        okView = null;
        cancelView = null;
        // Dropping the listener here means a recreated view shows with no listener until the
        // caller sets one again.
        listener = null;
        super.onDestroyView();
    }

}
