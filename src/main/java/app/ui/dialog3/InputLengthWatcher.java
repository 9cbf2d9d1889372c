/*
 * Limits the edit text to maxLength units as counted by TextLimitUtils, and enables the confirm
 * button only while the trimmed text is non-empty. confirmButton must be set before any text
 * change.
 */
package app.ui.dialog3;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.yy.mobile.ui.utils.SingleToastUtil;
import com.yy.mobile.util.StringUtils;

import app.core.util.TextLimitUtils;

public class InputLengthWatcher implements TextWatcher {
    public int maxLength;
    public Button confirmButton;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The unit count uses the trimmed text, so leading and trailing spaces do not count toward
        // the limit.
        String content = s.toString().trim();
        int inputLen = TextLimitUtils.countUnits(content);
        if (inputLen > maxLength) {
            // The toast shows the limit each time the text goes over it.
            SingleToastUtil.showToast("最多输入" + maxLength + "个字符");
        }
        if (!StringUtils.isEmpty(content)) {
            if (inputLen > maxLength) {
                // For example, with maxLength 10 and 12 units entered, the field is replaced by
                // the trimmed text truncated to 10 units. That edit triggers this method again,
                // and the second pass is within the limit and only enables the button.
                String truncated = TextLimitUtils.truncate(content, maxLength);
                s.clear();
                s.append(truncated);
            }
            confirmButton.setEnabled(true);
        } else {
            // Text made only of spaces trims to empty, so the field is cleared and confirming is
            // disabled.
            s.clear();
            confirmButton.setEnabled(false);
        }
    }
}
