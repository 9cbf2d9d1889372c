/*
 * Shows a vertical list of strings in a dialog, marks one row as chosen, and reports taps to a
 * listener. The dialog holds the item list and the selected index, and the inner adapter reads
 * both on every bind and writes the index when a row is clicked. setItems and setSelection may be
 * called before the dialog is created, because refreshAdapter does nothing until onCreate has
 * built the adapter, and show refreshes again afterwards. A tap updates the index, redraws every
 * row, then posts the listener call onto the row view's message queue.
 */
package com.yy.bi.videoeditor.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yy.bi.videoeditor.common.R;

import java.util.ArrayList;
import java.util.List;

public class VeSingleChoiceDialog extends Dialog {
    /**
     * Owned copy of the caller's list. setItems clears and refills it, so later changes to the
     * caller's list do not appear here.
     */
    private List<String> itemList = new ArrayList<>();
    /**
     * Index of the marked row. -1 means none, since no bind position can equal it.
     */
    private int selection = -1;
    private ChoiceAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private OnItemChoiceListener listener;

    public VeSingleChoiceDialog(@NonNull Context context) {
        super(context, R.style.VideoEditorTheme_SingleChoiceDialog);
    }

    /**
     * Does nothing until onCreate has created mAdapter. Data set before that is picked up when the
     * adapter is first attached and binds.
     */
    public final void refreshAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_editor_single_choice_dialog);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mAdapter = new ChoiceAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);
    }

    public void setItems(List<String> itemList) {
        this.setItems(itemList, -1);
    }

    /**
     * A null or empty list leaves zero rows. The selection is stored without a range check, so a
     * value outside 0..size-1 simply matches no row.
     */
    public void setItems(List<String> itemList, int selection) {
        this.itemList.clear();
        if (itemList != null && itemList.size() > 0) {
            this.itemList.addAll(itemList);
        }
        this.selection = selection;
        refreshAdapter();
    }

    public void setOnItemChoiceListener(OnItemChoiceListener listener) {
        this.listener = listener;
    }

    public void setSelection(int selection) {
        this.selection = selection;
        refreshAdapter();
    }

    @Override
    public void show() {
        // Exceptions from showing the window are printed and swallowed, so the refresh below still
        // runs.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshAdapter();
    }

    public interface OnItemChoiceListener {
        void onItemChosen(VeSingleChoiceDialog dialog, int which, List<String> items);
    }

    public class ChoiceAdapter extends RecyclerView.Adapter<ChoiceViewHolder> {
        public LayoutInflater inflater;

        public ChoiceAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ChoiceViewHolder holder, int position) {
            // Line breaks are removed so each entry renders on one line. For example, "a\nb" shows
            // as "ab".
            String item = itemList.get(position).replaceAll("\n", "");
            ChoiceViewHolder.getTextView(holder).setText(item);
            // The indicator uses the activated state, and only the row whose position equals
            // selection gets it.
            ChoiceViewHolder.getCheckBox(holder).setActivated(position == selection);
            // The first row hides its divider, so dividers appear only between rows.
            ChoiceViewHolder.getDivider(holder).setVisibility(position > 0 ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(v -> onItemClicked(position, holder, v));
        }

        /**
         * The shared selection is changed and every row is redrawn before notifying, so the new
         * mark is already applied. With no listener, a tap only moves the mark.
         */
        private void onItemClicked(int position, ChoiceViewHolder holder, View v) {
            selection = position;
            notifyDataSetChanged();
            if(listener != null) {
                holder.itemView.post(() -> dispatchChoice(position));
            }
        }

        private void dispatchChoice(int position) {
            // Passes the dialog itself, so the listener can dismiss it. It also passes the
            // internal list rather than a copy.
            listener.onItemChosen(VeSingleChoiceDialog.this, position, itemList);
        }

        @NonNull
        @Override
        public ChoiceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View item = inflater.inflate(R.layout.video_editor_item_single_choice, viewGroup, false);
            return new ChoiceViewHolder(item);
        }
    }

    public static class ChoiceViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public View checkBox;
        public View divider;

        public ChoiceViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
            checkBox = itemView.findViewById(R.id.checkbox);
            divider = itemView.findViewById(R.id.divider);
        }

        public static TextView getTextView(ChoiceViewHolder holder) {
            return holder.textView;
        }

        public static View getCheckBox(ChoiceViewHolder holder) {
            return holder.checkBox;
        }

        public static View getDivider(ChoiceViewHolder holder) {
            return holder.divider;
        }
    }
}
