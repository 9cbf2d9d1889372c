package com.dralavo.videocropper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The cropper's crop box over the video: a box of the size set, centred in the view, drawn as a
 * stroke over a dimmed surround. Ratio mode 0 keeps a fixed size, 1 a fixed ratio, 2 is free.
 */
public class ClipView extends View {
    private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dim = new Paint();
    private int clipWidth;
    private int clipHeight;
    private int ratioMode;

    public ClipView(Context context) {
        this(context, null);
    }

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        stroke.setColor(Color.WHITE);
        dim.setColor(0x99000000);
    }

    public void setClipStrokeColor(int color) {
        stroke.setColor(color);
        invalidate();
    }

    public void setClipSize(int width, int height) {
        clipWidth = width;
        clipHeight = height;
        invalidate();
    }

    public void setRatioMode(int mode) {
        ratioMode = mode;
    }

    /** The box in this view's pixels; the whole view while no size is set. */
    public Rect getClipRect() {
        int w = getWidth() > 0 ? getWidth() : (getLayoutParams() != null ? getLayoutParams().width : 0);
        int h = getHeight() > 0 ? getHeight() : (getLayoutParams() != null ? getLayoutParams().height : 0);
        int cw = clipWidth > 0 ? Math.min(clipWidth, w) : w;
        int ch = clipHeight > 0 ? Math.min(clipHeight, h) : h;
        int left = (w - cw) / 2;
        int top = (h - ch) / 2;
        return new Rect(left, top, left + cw, top + ch);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect r = getClipRect();
        canvas.drawRect(0, 0, getWidth(), r.top, dim);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), dim);
        canvas.drawRect(0, r.top, r.left, r.bottom, dim);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, dim);
        canvas.drawRect(r, stroke);
    }
}
