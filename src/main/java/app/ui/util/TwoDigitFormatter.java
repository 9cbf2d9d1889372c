package app.ui.util;

import android.widget.NumberPicker;

/**
 * Shows NumberPicker values below 10 with a leading zero, so 7 becomes "07".
 */
public final class TwoDigitFormatter implements NumberPicker.Formatter {
    @Override
    public String format(int value) {
        String tmpStr = String.valueOf(value);
        return value < 10 ? "0" + tmpStr : tmpStr;
    }
}
