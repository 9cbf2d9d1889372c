/*
 * Fallback toast service that keeps one long, centred Toast and reuses it for every message. Each
 * new message replaces the text of that same toast before showing it.
 */
package app.jalvevan;

import android.view.Gravity;
import android.widget.Toast;

import tv.athena.util.RuntimeInfo;

public class DefaultToastImpl implements ToastService {
    public Toast toast;

    public DefaultToastImpl() {
        // The toast is built once with empty text and LENGTH_LONG, so showResId also uses the long
        // duration.
        toast = Toast.makeText(RuntimeInfo.getAppContext(), "", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    @Override
    public void showText(String text) {
        toast.setText(text);
        toast.show();
    }

    @Override
    public void showResIdLong(int resId) {
        toast.setText(resId);
        toast.show();
    }

    @Override
    public void showResId(int resId) {
        toast.setText(resId);
        toast.show();
    }

    @Override
    public void text(String text) {
        toast.setText(text);
        toast.show();
    }
}
