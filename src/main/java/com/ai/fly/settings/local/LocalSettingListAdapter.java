/*
 * Binds each DebugItem to a row that shows its label and a radio button checked from its selected
 * flag.
 */
package com.ai.fly.settings.local;

import android.widget.RadioButton;

import com.ai.fly.settings.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import app.settings.local.DebugItem;

public class LocalSettingListAdapter extends BaseQuickAdapter<DebugItem, BaseViewHolder> {

    public LocalSettingListAdapter() {
        super(R.layout.local_setting_list_item);
    }

    @Override
    public void convert(BaseViewHolder helper, DebugItem item) {
        helper.setText(R.id.nameTv, item.label);
        ((RadioButton) helper.getView(R.id.stateBtn)).setChecked(item.selected);
        // Taps on the radio button are passed to the adapter's child click listener; the checked
        // state is only redrawn from item.selected on the next bind.
        helper.addOnClickListener(R.id.stateBtn);
    }
}
