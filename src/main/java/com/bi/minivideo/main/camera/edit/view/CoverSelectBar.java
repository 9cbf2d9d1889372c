/*
 * Shows the video's frame thumbnails side by side and draws a white stroked frame over the strip
 * at the chosen position. Touches and setProgress both go through updateProgress, which clamps to
 * 0..max, stores the value, requests a redraw and tells the listener. dispatchDraw then places the
 * frame from progress and max, after the children (the thumbnails) have been drawn, so the frame
 * lies on top.
 */
package com.bi.minivideo.main.camera.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/**
 * The cover picker of the edit screen: a strip of frame thumbnails of the video with a frame
 * marking the chosen time. Dragging across the strip moves the progress (0..max, in the video's
 * time unit) and tells the listener, with fromUser true; setProgress moves it from code.
 */
public class CoverSelectBar extends FrameLayout {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(long progress, boolean fromUser);
    }

    private final LinearLayout strip;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSeekBarChangeListener listener;
    private long max = 100;
    private long progress;

    public CoverSelectBar(Context context) {
        this(context, null);
    }

    public CoverSelectBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        // The stroke is 3 dp in pixels; for example, density 2 gives 6 px.
        framePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(long max) {
        // Kept at 1 or more so the division in dispatchDraw never divides by zero; for example,
        // setMax(0) stores 1.
        this.max = Math.max(1, max);
        invalidate();
    }

    public long getMax() {
        return max;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        // A change made from code still reaches the listener, but with fromUser false.
        updateProgress(progress, false);
    }

    /** Adds one thumbnail per image file, in order, each taking an equal share of the width. */
    public void addBitmapPaths(List<String> paths) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Width 0 with weight 1 shares the strip equally among all thumbnails; for example, 10
            // paths on a 1000 px strip that is otherwise empty give 100 px each.
            strip.addView(image, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            try {
                Glide.with(this).load(new File(path)).into(image);
            } catch (RuntimeException e) {
                // A view without a live host shows an empty thumbnail.
            }
        }
    }

    private void updateProgress(long value, boolean fromUser) {
        // Clamps into 0..max; with max 100, -5 becomes 0 and 130 becomes 100. The listener always
        // receives the clamped value.
        long clamped = Math.max(0, Math.min(max, value));
        progress = clamped;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(clamped, fromUser);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag. There is no break, so the
                // down event also falls through and sets the progress.
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int width = getWidth();
                if (width > 0) {
                    // Maps x onto progress in proportion to the width; x 250 on a 1000 px view
                    // with max 8000 gives 2000. A finger past either edge is clamped by
                    // updateProgress.
                    updateProgress((long) (event.getX() / width * max), true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        // The frame is 0.66 of the height wide; a height of 150 px gives 99 px.
        float frameWidth = height * 0.66f;
        // The left edge runs from 0 at progress 0 to width - frameWidth at max, so the frame stays
        // inside the view; with width 1000, frame 99 and progress at half of max, it is 450.5.
        float left = (width - frameWidth) * progress / (float) max;
        // Insets by half the stroke so the stroke is not cut off at the view's edges.
        float half = framePaint.getStrokeWidth() / 2;
        canvas.drawRect(left + half, half, left + frameWidth - half, height - half, framePaint);
    }
}
