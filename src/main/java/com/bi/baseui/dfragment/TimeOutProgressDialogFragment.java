/*
 * Shows the progress layout with a tip and closes itself after a delay, both read from a
 * TimeOutProgressDFContentStyle in the arguments. onCreateView starts a one-shot RxJava timer
 * bound to the view's lifetime; when it fires it records TIMEOUT, hands that reason to the
 * callback once and dismisses. dismissReason and callback are shared by the timer handler,
 * onCancel and onDismiss: onCancel marks CANCEL, and onDismiss resets the reason to DEFAULT and
 * drops the callback, so the next showing starts clean.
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
import com.trello.rxlifecycle3.android.FragmentEvent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.trello.rxlifecycle3.components.support.RxDialogFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class TimeOutProgressDialogFragment extends RxDialogFragment {
    public TextView tipView;
    public TimeOutProgressDFContentStyle style;
    /**
     * Why the dialog is closing; starts as DEFAULT and is set back to DEFAULT on every dismiss.
     */
    public DismissReason dismissReason = DismissReason.DEFAULT;
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        dismissReason = DismissReason.CANCEL;
    }

    public interface TimeOutCallback {
        void onDismissReason(DismissReason reason);
    }

    /**
     * Reached only from the timer path, always with TIMEOUT; nulled after use and on dismiss.
     */
    public TimeOutCallback callback;

    public static class TimeOutProgressDFContentStyle extends DFContentStyle {
        public static final String TAG = TimeOutProgressDFContentStyle.class.getSimpleName();
        public String tip;
        /**
         * Delay before the automatic dismiss; for example 5000 closes the dialog five seconds
         * after its view is created.
         */
        public long milliseconds;

        public TimeOutProgressDFContentStyle(String tip, boolean outsideCancelable, boolean cancelable, long milliseconds) {
            super(outsideCancelable, cancelable);
            this.tip = tip;
            this.milliseconds = milliseconds;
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

        // Kept in a field for the timer below; a missing style under TAG leaves it null and the
        // next line throws.
        style = (TimeOutProgressDFContentStyle) getArguments().getSerializable(TimeOutProgressDFContentStyle.TAG);

        tipView.setText(style.tip);
        getDialog().setCanceledOnTouchOutside(style.outsideCancelable);
        getDialog().setCancelable(style.cancelable);
        // timer emits once after the delay on a background scheduler; observeOn moves the handler
        // to the main thread, where fragment calls are allowed, and bindUntilEvent(DESTROY_VIEW)
        // ends the subscription when the view is torn down, so the handler never runs after that.
        // Each recreation of the view starts a fresh full-length timer.
        Observable.timer(style.milliseconds, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe(new Consumer<Long>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Long aLong) throws Exception {
                dismissReason = DismissReason.TIMEOUT;
                if (callback != null) {
                    callback.onDismissReason(dismissReason);
                    callback = null;
                }
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reset after the base dismiss handling, so a later showing of the same instance starts
        // from DEFAULT with no stale callback.
        dismissReason = DismissReason.DEFAULT;
        callback = null;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Direct add with commitAllowingStateLoss, so showing after the host saved its state does
        // not throw.
        FragmentTransaction tx = manager.beginTransaction();
        tx.add(this, tag);
        tx.commitAllowingStateLoss();
    }

    public enum DismissReason {
        DEFAULT,
        TIMEOUT,
        CANCEL
    }
}
