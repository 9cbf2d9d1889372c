package com.bi.minivideo.main.camera.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * A column that holds an effect template's components on one side of the screen. gravity says
 * which side (Gravity.LEFT or Gravity.RIGHT); the components are lined up against it.
 */
public class LuaLinearLayoutPanel extends LinearLayout {

    public int gravity = Gravity.LEFT;

    public LuaLinearLayoutPanel(Context context) {
        this(context, null);
    }

    public LuaLinearLayoutPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public void onViewAdded(android.view.View child) {
        super.onViewAdded(child);
        if (child.getLayoutParams() instanceof LayoutParams) {
            ((LayoutParams) child.getLayoutParams()).gravity = gravity;
        }
    }
}
