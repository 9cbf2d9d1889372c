/*
 * Shows a list of strings in a Dialog, marks one row as selected and reports the tapped position.
 * The dialog and SingleChoiceAdapter share one items list; setItems refills it and sets the marked
 * index, which also refreshes the rows. A tap marks the row, dismisses the dialog and then passes
 * the position and the shared list to the OnSelectListener. Taps outside do not close the dialog,
 * and show() is skipped while the activity is null or finishing.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.fly.R;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceDialog implements DialogProvider {

    public Dialog dialog;
    public ListView listView;

    public SingleChoiceAdapter adapter;
    public OnSelectListener listener;
    public List<String> items = new ArrayList<String>();
    public Activity activity;

    public SingleChoiceDialog(Activity _activity) {
        activity = _activity;
        dialog = new Dialog(activity, R.style.bi_dialog);
        dialog.setContentView(R.layout.bi_radio_dialog_layout);
        //check if landscape mode
        int orientation = activity.getResources().getConfiguration().orientation;
        boolean isLandScapeMode = (orientation == Configuration.ORIENTATION_LANDSCAPE);

        // set width to View
        DisplayMetrics metrics = new DisplayMetrics();
        dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Width is half the display width in landscape and 0.8 of it otherwise, so 1080 pixels in
        // portrait gives 864.
        layoutParams.width = (int) (metrics.widthPixels * (isLandScapeMode ? 0.5 : 0.8));
        dialog.getWindow().setAttributes(layoutParams);

        dialog.setCanceledOnTouchOutside(false);

        FrameLayout contentView = (FrameLayout) dialog.findViewById(android.R.id.content);
        // The window's content frame must have margin layout params, or this cast throws.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();

        // Top and bottom margins are each a fifth of the display height, so a 1920-pixel-tall
        // screen gives 384 pixels on each side.
        int margin = metrics.heightPixels / 5;
        marginLayoutParams.setMargins(0, margin, 0, margin);

        TextView titleView = (TextView) dialog.findViewById(R.id.box_radio_dialog_title_tv);
        listView = (ListView) dialog.findViewById(R.id.box_radio_dialog_content_lv);
        adapter = new SingleChoiceAdapter(activity, items);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Marking the row first updates the adapter, so the row stays checked if the
                // dialog is shown again.
                adapter.setSelectedIndex(position);
                dismissDialog();
                if (listener != null) {
                    // The list passed on is the dialog's own, so a later setItems changes it for
                    // any listener that keeps it.
                    listener.onSelected(SingleChoiceDialog.this, position, items);
                }
            }
        });
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    public void dismissDialog() {
        dialog.dismiss();
    }


    public SingleChoiceDialog setItems(List<String> list, int selectedIndex) {
        // A null list empties the dialog, and an index outside the new list marks no row.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // setSelectedIndex also refreshes the list
        adapter.setSelectedIndex(selectedIndex);
        return this;
    }


    public SingleChoiceDialog setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }

    public interface OnSelectListener {
        void onSelected(SingleChoiceDialog dialog, int position, List<String> items);
    }

    public static class SingleChoiceAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public List<String> items;

        /**
         * Starts at 0, so the first row is marked until setSelectedIndex or setItems changes it.
         */
        public int selectedIndex = 0;

        public SingleChoiceAdapter(Context context, List<String> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            if (convertView == null) {
                view = inflater.inflate(R.layout.bi_raido_dialog_list_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.box_raido_dialog_item_text_tv);
                holder.iconView = (ImageView) view.findViewById(R.id.box_raido_dialog_item_icon_iv);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            holder.textView.setText(items.get(position));
            // The else branch clears the icon, because a recycled row may still show the mark from
            // another position.
            if (position == selectedIndex) {
                holder.iconView.setImageResource(R.drawable.bi_raido_dialog_selected_icon);
            } else {
                holder.iconView.setImageDrawable(null);
            }
            return view;
        }

    }

    public static class ViewHolder {
        public TextView textView;
        public ImageView iconView;
    }
}
