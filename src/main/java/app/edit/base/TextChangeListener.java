/*
 * Callback run before a text change, and again after it with the new text, which may be null.
 */
package app.edit.base;

import androidx.annotation.Nullable;

/**
 * 文本改变监听器
 */
public interface TextChangeListener {
    void preChanged();

    void onTextChanged(@Nullable String text);
}
