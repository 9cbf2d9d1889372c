/*
 * Short on-screen messages, given either as text or as a string resource id.
 */
package app.jalvevan;

import androidx.annotation.StringRes;

public interface ToastService {
    void showText(String msg);

    void showResIdLong(@StringRes int resId);

    void showResId(@StringRes int resId);

    void text(String text);
}
