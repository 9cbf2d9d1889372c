/*
 * Builds a vertical, centered tile in code, with a 40dp icon above an 11sp white label. setData
 * binds it to an EntranceItem, and getData hands that item back.
 */
package com.bi.minivideo.main.camera.edit.item;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bi.minivideo.main.camera.edit.model.EntranceItem;

import app.glide.ImageLoader2;

/**
 * One entrance of the edit screen's effect bar (music, effects, ...): its icon (a local picture or
 * one loaded from iconUrl) over its name.
 */
public class EntranceItemView extends LinearLayout {

    private final ImageView iconView;
    private final TextView nameView;
    private EntranceItem item;

    public EntranceItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(8);
        setPadding(pad, pad, pad, pad);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(dp(40), dp(40)));
        nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        nameView.setGravity(Gravity.CENTER);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setClickable(true);
    }

    /**
     * Converts dp to pixels and truncates: at density 2.75, dp(8) is 22 and dp(40) is 110.
     */
    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public EntranceItem getData() {
        return item;
    }

    public void setData(EntranceItem item) {
        this.item = item;
        // A null item is stored and returned by getData, but the views keep whatever they showed.
        if (item == null) {
            return;
        }
        nameView.setText(item.name);
        // A non-zero resource wins over iconUrl. With neither, a default is chosen by type and
        // written back into the item, so the next bind uses that resource directly.
        if (item.iconRes != 0) {
            iconView.setImageResource(item.iconRes);
        } else if (!TextUtils.isEmpty(item.iconUrl)) {
            ImageLoader2.load(item.iconUrl, iconView);
        } else {
            item.setDefaultIconRes();
            iconView.setImageResource(item.iconRes);
        }
    }
}
