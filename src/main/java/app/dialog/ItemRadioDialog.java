/*
 * Shows ListItem texts in a styled Dialog and reports the tapped item. The items list is shared by
 * reference with ItemAdapter, so setItems and setItemsWithExtra refill it in place and notify the
 * adapter. A tap dismisses the dialog and then passes the item and the stored extra object to the
 * OnItemSelectedListener. Taps outside close the dialog, and show() does nothing while the
 * activity is null or finishing.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.fly.base.R;

import java.util.ArrayList;
import java.util.List;

public class ItemRadioDialog implements DialogProvider {

    public Dialog dialog;
    public View titleLayout;
    public ListView listView;

    public ItemAdapter adapter;
    public OnItemSelectedListener listener;
    public List<ListItem> items = new ArrayList<ListItem>();
    public Activity activity;
    public Object extra;
    public int gravity = Gravity.LEFT;

    public ItemRadioDialog(Activity _activity) {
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
        // Width is half the display width in landscape and 0.7 of it otherwise, so 1080 pixels in
        // portrait gives 756.
        layoutParams.width = (int) (metrics.widthPixels * (isLandScapeMode ? 0.5 : 0.7));
        dialog.getWindow().setAttributes(layoutParams);

        dialog.setCanceledOnTouchOutside(true);


        TextView titleView = (TextView) dialog.findViewById(R.id.box_radio_dialog_title_tv);
        titleLayout = (View) dialog.findViewById(R.id.box_radio_dialgo_title_layout);
        // The title row is hidden, and nothing here makes it visible again.
        titleLayout.setVisibility(View.GONE);
        listView = (ListView) dialog.findViewById(R.id.box_radio_dialog_content_lv);
        adapter = new ItemAdapter(activity, items);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                dismissDialog();
                if (listener != null) {
                    // items.get(position) reads the shared list, which matches the adapter's rows
                    // because both are the same object.
                    listener.onItemSelected(ItemRadioDialog.this, items.get(position), extra);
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


    public ItemRadioDialog setItems(List<ListItem> list) {
        // Clears any extra set earlier, because null is stored as the new extra.
        return setItemsWithExtra(list, null);
    }

    public ItemRadioDialog setItemsWithExtra(List<ListItem> list, Object extra) {
        this.extra = extra;
        // Clears before copying, so a null list leaves the dialog empty instead of keeping the old
        // rows.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        adapter.notifyDataSetChanged();
        return this;
    }

    public ItemRadioDialog setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * getView applies the gravity once, when it inflates a new row view. Only rows inflated after
     * this call use the new value, so set it before the dialog first shows.
     */
    public ItemRadioDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public void show() {
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(ItemRadioDialog dialog, ListItem item, Object extra);
    }

    /**
     * Inner rather than static, so getView can read the dialog's gravity field.
     */
    public class ItemAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public List<ListItem> items;

        public ItemAdapter(Context context, List<ListItem> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ListItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            if (convertView == null) {
                view = inflater.inflate(R.layout.bi_raido_dialog_list_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.box_raido_dialog_item_text_tv);
                // Centered text drops the layout's left margin so it centers across the whole row.
                if (gravity == Gravity.CENTER) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.textView.getLayoutParams();
                    layoutParams.leftMargin = 0;
                }
                holder.textView.setGravity(gravity);
                holder.iconView = (ImageView) view.findViewById(R.id.box_raido_dialog_item_icon_iv);
                // The icon is hidden on every row; only the text is bound.
                holder.iconView.setVisibility(View.GONE);
                view.setTag(holder);
            } else {
                view = convertView;
                // Recycled rows keep the gravity and hidden icon they got when inflated; only
                // their text changes below.
                holder = (ViewHolder) view.getTag();
            }
            holder.textView.setText(items.get(position).text);
            return view;
        }

    }

    public static class ViewHolder {
        public TextView textView;
        public ImageView iconView;
    }
}
