package app.video.main.widget.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a text field at most maxLength characters long, like InputFilter.LengthFilter, and tells
 * the listener each time input had to be cut.
 */
public class LimitInputFilter extends InputFilter.LengthFilter {

    public interface OnLimitListener {
        void onLimit();
    }

    private final OnLimitListener listener;

    public LimitInputFilter(int maxLength, OnLimitListener listener) {
        super(maxLength);
        this.listener = listener;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence result = super.filter(source, start, end, dest, dstart, dend);
        // null keeps the input as typed; anything else means it was cut to fit.
        if (result != null && listener != null) {
            listener.onLimit();
        }
        return result;
    }
}
