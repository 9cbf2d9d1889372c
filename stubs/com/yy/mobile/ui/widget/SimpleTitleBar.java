// Stand-in for com.yy.mobile.ui.widget.SimpleTitleBar of the maker's "yy" UI library, which no
// registry serves: a title bar with a left view and button, a centred title and a right view.
package com.yy.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SimpleTitleBar extends FrameLayout {
    private final LinearLayout left;
    private final TextView title;
    private final FrameLayout right;

    public SimpleTitleBar(Context context) {
        this(context, null);
    }

    public SimpleTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        left = new LinearLayout(context);
        left.setGravity(Gravity.CENTER_VERTICAL);
        addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
        title = new TextView(context);
        title.setTextSize(17);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        right = new FrameLayout(context);
        addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
    }

    public void setTitlte(String text) {
        title.setText(text);
    }

    public CharSequence getTitle() {
        return title.getText();
    }

    /** A background colour resource; 0 keeps the current background. */
    public void setBg(int colorRes) {
        if (colorRes != 0) {
            setBackgroundResource(colorRes);
        }
    }

    public void setLeftView(View view) {
        left.addView(view);
    }

    /** A back-style button at the left start, with its click. */
    public void setLeftBtn(int drawableRes, View.OnClickListener listener) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(drawableRes);
        button.setOnClickListener(listener);
        left.addView(button, 0);
    }

    public void setRightView(View view) {
        right.removeAllViews();
        right.addView(view);
    }
}
