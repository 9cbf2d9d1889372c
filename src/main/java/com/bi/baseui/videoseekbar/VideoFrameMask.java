/*
 * Keeps its bands in a SparseArray keyed by id, so putMask and putBitmapMask replace any band
 * already under that id, and every change calls invalidate to repaint. onDraw walks the bands in
 * ascending id order, as SparseArray keeps its keys sorted, so a higher id paints over a lower one
 * where they overlap. Each band fills the full view height. A picture band then draws its bitmap
 * from startX, scaled to that height.
 */
package com.bi.baseui.videoseekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * Coloured (or picture) bands over the frame row of the seek bar, one per id, each from startX to
 * endX in pixels of the content. A band can be hidden, shown again or removed by its id.
 */
public class VideoFrameMask extends View {

    private static final class Mask {
        int startX;
        int endX;
        int color;
        int alpha;
        Bitmap bitmap;
        boolean visible = true;
    }

    /**
     * Iterated by index in onDraw, which visits keys from lowest to highest id.
     */
    private final SparseArray<Mask> masks = new SparseArray<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect src = new Rect();
    private final RectF dst = new RectF();

    public VideoFrameMask(Context context) {
        super(context);
    }

    public VideoFrameMask(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void putMask(int id, int startX, int endX, int bgColor, int alpha) {
        Mask mask = new Mask();
        mask.startX = startX;
        mask.endX = endX;
        mask.color = bgColor;
        mask.alpha = alpha;
        masks.put(id, mask);
        invalidate();
    }

    public void putBitmapMask(int id, int startX, int endX, Bitmap bitmap, int bgColor) {
        Mask mask = new Mask();
        mask.startX = startX;
        mask.endX = endX;
        mask.color = bgColor;
        // A picture band's background is opaque whatever alpha bgColor carries, because onDraw
        // applies this alpha after the colour.
        mask.alpha = 255;
        mask.bitmap = bitmap;
        masks.put(id, mask);
        invalidate();
    }

    public void setMaskVisible(int id, boolean visible) {
        Mask mask = masks.get(id);
        // Unknown ids are ignored, and an unchanged flag causes no repaint.
        if (mask != null && mask.visible != visible) {
            mask.visible = visible;
            invalidate();
        }
    }

    public void removeMask(int id) {
        masks.remove(id);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        for (int i = 0; i < masks.size(); i++) {
            Mask mask = masks.valueAt(i);
            if (!mask.visible) {
                continue;
            }
            paint.setColor(mask.color);
            // setAlpha after setColor overrides the colour's own alpha, so the mask's alpha wins:
            // 0x80FF0000 with alpha 255 draws opaque red.
            paint.setAlpha(mask.alpha);
            dst.set(mask.startX, 0, mask.endX, h);
            canvas.drawRect(dst, paint);
            // Drawing a recycled bitmap would throw, so such a band shows only its colour.
            if (mask.bitmap != null && !mask.bitmap.isRecycled()) {
                paint.setAlpha(255);
                src.set(0, 0, mask.bitmap.getWidth(), mask.bitmap.getHeight());
                // The bitmap's width at the view's height keeps its aspect ratio, capped at the
                // band's width. For example, h 60 and a 160x90 bitmap give about 106.7. In an
                // 80-px band that is cut to 80, squeezing the picture sideways.
                float w = Math.min(mask.endX - mask.startX, h * mask.bitmap.getWidth() / (float) mask.bitmap.getHeight());
                dst.set(mask.startX, 0, mask.startX + w, h);
                canvas.drawBitmap(mask.bitmap, src, dst, paint);
            }
        }
    }
}
