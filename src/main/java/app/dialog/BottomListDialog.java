/*
 * Shows a bottom sheet of text rows, one per given label plus a trailing gray cancel row, and
 * reports the tapped row's index and label. Each row carries an ItemTag that the shared
 * itemClickListener reads. That listener calls the listener passed to show() and then dismisses
 * the sheet, so every row, cancel included, closes it.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.fly.base.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class BottomListDialog {

    public interface OnItemClickListener {

        void onItemClick(int index, String label);
    }

    public static class ItemTag {

        public final int index;
        public final String label;

        public ItemTag(int index, String label) {
            this.index = index;
            this.label = label;
        }
    }

    public BottomSheetDialog dialog;
    public List<TextView> itemViews = new ArrayList<>();
    public OnItemClickListener listener;
    /**
     * Set as a field initializer, which runs before the constructor body, so it is non-null when
     * the rows attach it.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ItemTag tag = (ItemTag) v.getTag();
            if (listener != null) {
                listener.onItemClick(tag.index, tag.label);
            }
            dismiss();
        }
    };

    public BottomListDialog(Activity activity, List<String> items) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout
                .bottom_list_dialog, null);

        // The input is copied, so appending the cancel label leaves the caller's list untouched.
        // With items A and B, the cancel row gets index 2.
        List<String> list = new ArrayList<>(items);
        final int size = items.size();
        final String cancelLabel = activity.getResources().getString(R.string.cancel);
        list.add(cancelLabel);

        for (int i = 0, len = list.size(); i < len; i++) {
            String label = list.get(i);
            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.bottom_list_dialog_item, null);
            view.setOnClickListener(itemClickListener);
            TextView itemView = (TextView) view.getChildAt(0);
            itemViews.add(itemView);
            itemView.setText(label);
            if (i == len - 1) { //the cancel button
                itemView.setTextColor(0xffacacac); //gray
            }
            // The tag is the only link from a clicked row back to its index and label.
            view.setTag(new ItemTag(i, label));

            root.addView(view);
        }

        dialog = new BottomSheetDialog(activity);
        dialog.setContentView(root);

        // Tints the sheet's container. If the root has no ViewGroup parent, the exception is
        // printed and the default background stays.
        try {
            ((ViewGroup) root.getParent()).setBackgroundResource(R.drawable.bottom_list_dialog_bg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setItemColor(String label, String color) {
        for (TextView textView : itemViews) {
            // Matches by the shown text and colors only the first match. Color.parseColor throws
            // for a string it cannot parse.
            if (label != null && label.equals(textView.getText().toString())) {
                textView.setTextColor(Color.parseColor(color));
                break;
            }
        }
    }

    public void show(OnItemClickListener listener) {
        this.listener = listener;
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
