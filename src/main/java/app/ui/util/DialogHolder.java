/*
 * Pairs a dialog with an optional callback, which the confirm and cancel listeners read through
 * the static getters; passing a null holder throws NullPointerException.
 */
package app.ui.util;

import android.app.Dialog;

/**
 * 自定义的dialog 回调的封装
 *
 */
public class DialogHolder {

    public static Dialog getDialog(DialogHolder dialogHolder) {
        return dialogHolder.dialog;
    }

    public static DialogCallback getCallback(DialogHolder dialogHolder) {
        return dialogHolder.callback;
    }

    public interface DialogCallback{
        void onConfirm(); //确认按钮点击
        void onCancel();  //取消按钮点击
    }

    public Dialog dialog;
    public DialogHolder.DialogCallback callback;

}
