/*
 * A LinearLayout whose whole drawing, background and children alike, is clipped to a rounded
 * rectangle the size of the view. The corner radius is stored in dp and converted to pixels on
 * every draw. setRadius only stores the new value and does not invalidate, so the change appears
 * at the next redraw.
 */
package com.yy.pushsvc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.yy.pushsvc.util.ScreenUtil;

import androidx.annotation.Nullable;

/**
 * 修改成切角效果的Linearview，此时如果要设置图片就直接设置在background上即可
 */
public class ClipLinearview extends LinearLayout {

    private static final int RADIUS = 5;

    private int mRadius = RADIUS;

    public ClipLinearview(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas) {
        Path path = new Path();
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        path.addRoundRect(rectF, ScreenUtil.dpToPx(mRadius), ScreenUtil.dpToPx(mRadius), Path.Direction.CW);
        // The clip is set before super.draw, so the background image is cut at the corners along
        // with the children.
        canvas.clipPath(path);
        super.draw(canvas);
    }

    public ClipLinearview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipLinearview(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setRadius(int radius) {
        mRadius = radius;
    }
}
