/*
 * Accepts an edit only if the resulting text matches pattern fully or could still match with more
 * input; otherwise it drops the edit. pattern must be set before the filter runs.
 */
package app.widget;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternInputFilter implements InputFilter {
    public Pattern pattern;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text as it would be after the edit: the part before dstart, the inserted source,
        // then the part after dend.
        String text = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) +
                dest.subSequence(dend, dest.length()).toString();
        Matcher matcher = pattern.matcher(text);

        if (matcher.matches() || matcher.hitEnd()) {
            return null;
        }
        return "";
    }
}
