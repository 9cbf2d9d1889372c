/*
 * Progress dialog contract: progress and message updates, a cancel handler, a delay for the close
 * button, and show or dismiss with a visibility query.
 */
package app.jalvevan;

import android.view.View;

import androidx.annotation.StringRes;

import org.jetbrains.annotations.NotNull;

public interface ProgressDialog2 {

    void setProgress(int currentSize);

    void setOnCancelListener(@NotNull View.OnClickListener handler);

    void setMessage(@StringRes int resId);

    void setCanceledOnTouchOutside(boolean cancel);

    void setShowCloseBtnDelay(int delay);

    void show();

    void dismiss();

    boolean isShowing();
}
