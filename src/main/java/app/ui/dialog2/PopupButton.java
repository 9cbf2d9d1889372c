/*
 * Holds a popup dialog button's label, its click listener and the layout resource used to build
 * it, chosen from the button mode at construction.
 */
package app.ui.dialog2;

import com.bi.baseui.R;

/**
 * description :   通用PopupDialog的按钮类封装
 */
public class PopupButton {

    public String text;
    public int layoutId;

    public ClickListener listener;

    public PopupButton(String text, ClickListener listener) {
        // Passes mode 0, so this form always gets the ordinary button layout.
        this(text, 0, listener);
    }

    public PopupButton(String text, int buttonMode, ClickListener listener) {
        this.text = text;
        this.listener = listener;
        // 模式2为警示样式按钮
        if (buttonMode == 2) {
            this.layoutId = R.layout.layout_common_popup_dialog_warn_button;
        } else {
            this.layoutId = R.layout.layout_common_popup_dialog_button;
        }
    }

    public interface ClickListener{
        void onClick();
    }
}
