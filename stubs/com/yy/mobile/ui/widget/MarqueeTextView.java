// Stand-in for com.yy.mobile.ui.widget.MarqueeTextView of the maker's "yymobile" UI SDK (not served by
// any registry): a one-line TextView whose text scrolls (marquee) while switched on.
package com.yy.mobile.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView extends AppCompatTextView {

    private boolean marquee;

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setMarqueeRepeatLimit(-1);
    }

    /** Switches scrolling on (marquee, selected) or off (ellipsized at the end). */
    public void setMarquee(boolean on) {
        marquee = on;
        setEllipsize(on ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        setSelected(on);
    }

    @Override
    public boolean isFocused() {
        return marquee || super.isFocused();
    }
}
