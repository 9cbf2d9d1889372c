/*
 * Builds a bottom-anchored dialog whose content is a vertical list built in code, with the layout,
 * text and listener of each row taken from PopupButton. The sheet is rebuilt and its content
 * replaced on every showPopupMenu call.
 */
package app.ui.dialog3;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.dialog2.PopupButton;
import app.util.permission.dialog.DialogBase;

import java.util.List;

public class InputDialog extends DialogBase {

    public InputDialog(Context context) {
        super(context);
    }

    /**
     * Shows the buttons as an action sheet at the bottom of the screen: an optional title, one row
     * per button (its own layout, warning or standard) and a cancel row. A tap on a row closes the
     * sheet and then runs that button's listener.
     */
    public void showPopupMenu(String title, List<PopupButton> buttons, String cancelText, boolean cancelable,
                              boolean canceledOnTouchOutside) {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // The background is opaque white, written as an ARGB value.
        content.setBackgroundColor(0xFFFFFFFF);
        // An empty title adds no title view, just as a null title does. The padding of 24 is in
        // pixels.
        if (title != null && !title.isEmpty()) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(0, 24, 0, 24);
            content.addView(titleView);
        }
        if (buttons != null) {
            for (final PopupButton button : buttons) {
                // Each row is inflated against the list so that it gets LinearLayout parameters,
                // but it is not attached here; it is added explicitly below.
                View row = inflater.inflate(button.layoutId, content, false);
                // The text is set only when the inflated root is itself a TextView; other layouts
                // show no text.
                if (row instanceof TextView) {
                    ((TextView) row).setText(button.text);
                }
                // The sheet is dismissed before the listener runs, so the listener sees it already
                // closed. A button with no listener only closes the sheet.
                row.setOnClickListener(v -> {
                    dismiss();
                    if (button.listener != null) {
                        button.listener.onClick();
                    }
                });
                content.addView(row);
            }
        }
        if (cancelText != null) {
            // A PopupButton is built with a null listener only to obtain the layout id used for a
            // cancel row.
            View cancelRow = inflater.inflate(new PopupButton(cancelText, null).layoutId, content, false);
            if (cancelRow instanceof TextView) {
                ((TextView) cancelRow).setText(cancelText);
            }
            // cancel() is used, so a cancel listener on this dialog fires as well. The cancel row
            // is omitted when cancelText is null.
            cancelRow.setOnClickListener(v -> cancel());
            content.addView(cancelRow);
        }
        setContentView(content);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Bottom gravity with a full-width, content-height layout places the sheet along the
        // bottom edge. These settings are skipped when there is no window.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        show();
    }

    /**
     * Callback for the input dialog; onSubmit reports a result, and onCancel receives the view,
     * such as the edit text passed by InputCancelListener.
     */
    public interface InputDialogListener {
        boolean onSubmit(String content, View view);

        void onCancel(View view);
    }
}
