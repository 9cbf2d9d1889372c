/*
 * Base fragment that ties helpers to the lifecycle. onCreate subscribes the fragment to SlyBridge,
 * and onDestroy unsubscribes it, hides any loading dialog and disposes the shared
 * CompositeDisposable. The toast helpers keep one Toast field, so each new toast cancels the
 * previous one. They do nothing unless the fragment is resumed. Subclasses assign loadingDialog
 * and disposable; both may stay null, and every use checks for that.
 */
package com.bi.baseui.basecomponent;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.bi.baseapi.user.LoginSuccessEvent;
import com.bi.baseui.dialog.LoadingDialog;

import androidx.annotation.Nullable;

import com.trello.rxlifecycle3.components.support.RxFragment;
import app.common.ui.toast.ToastHelper;

import io.reactivex.disposables.CompositeDisposable;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.sly.SlyBridge;

/**
 * fragment基类
 */

public class BaseFragment extends RxFragment {

    /**
     * Null until assigned; dismissDialog and hideLoadingDialog both skip work while it is null.
     */
    public LoadingDialog loadingDialog;
    /**
     * Last toast shown by this fragment, kept so the next show call can cancel it first.
     */
    public Toast toast;
    /**
     * Disposed in onDestroy through clearDisposable; a null value means there is nothing to
     * dispose.
     */
    public CompositeDisposable disposable;

    /**
     * 安全地取消dialog。
     */
    public final void dismissDialog() {
        // Reading the field once means the null check and the dismiss call act on the same
        // reference.
        LoadingDialog loadingDialog = this.loadingDialog;
        if (loadingDialog == null) {
            return;
        }
        // Uses the state-loss-tolerant dismiss because onDestroy calls this path late in the
        // lifecycle.
        loadingDialog.dismissAllowingStateLoss();
    }

    public synchronized void hideLoadingDialog() {
        if (loadingDialog == null) {
            return;
        }
        dismissDialog();
    }

    @Override
    public void onViewCreated(View proxyView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(proxyView, savedInstanceState);
    }

    public void showToast(int stringId) {
        showToastWithDuration(stringId, Toast.LENGTH_SHORT);
    }

    public void showToastWithDuration(int stringId, int dur) {
        showToastWithGravity(stringId, dur, false);
    }

    public void showToastWithGravity(int stringId, int dur, boolean isCenter) {
        // Outside the resumed state the request is dropped silently and the previous toast is left
        // alone.
        if (isResumed()) {
            if (toast != null) {
                toast.cancel();
            }

            Toast toast = Toast.makeText(getContext(), stringId, dur);
            ToastHelper.prepare(toast);
            this.toast = toast;
            // Without this flag the toast keeps the gravity Toast.makeText gave it.
            if (isCenter) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        }

    }

    public void showToastText(String text) {
        showToastTextWithDuration(text, Toast.LENGTH_SHORT);
    }

    public void showToastTextWithDuration(String text, int dur) {
        if (!isResumed()) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        Toast toast = Toast.makeText(getContext(), text, dur);
        ToastHelper.prepare(toast);
        this.toast = toast;
        toast.show();
    }

    public void clearDisposable() {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unSubscribe in onDestroy so the bridge stops delivering to this instance
        // once it is destroyed.
        SlyBridge.INSTANCE.subscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SlyBridge.INSTANCE.unSubscribe(this);
        // Runs after unsubscribing, so no event can arrive while the dialog and streams are being
        // torn down.
        hideLoadingDialog();
        clearDisposable();
    }

    /**
     * Receives LoginSuccessEvent through the SlyBridge subscription; the empty body means nothing
     * happens unless a subclass overrides it.
     */
    @MessageBinding
    public void onLoginSuc(LoginSuccessEvent event) {

    }
}
