/*
 * Draws and drags a two-thumb range over [0, 1] and reports each change to a listener. A touch
 * down picks what moves: the nearer thumb, or the whole range in fixed mode. move clamps the new
 * positions against the bar's ends and the minimum and maximum length, and up or cancel applies
 * one last move before clearing the dragging status. The listener hears the status at touch down
 * and at the end, and the values after every move, with the status's ordinal as the type.
 */
package com.dralavo.videocropper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The cropper's range bar: a left and a right thumb on [0, 1] of the video's length. The range is
 * kept between the minimum and maximum difference; in fixed mode it keeps its length and slides.
 */
public class VideoSliceSeekBar extends View {
    public enum DraggingStatus {
        NONE, LEFT, RIGHT, WHOLE
    }

    public interface SeekBarChangeListener {
        void onSeekBarValueChanged(float leftValue, float rightValue, int type);

        void onDraggingStatusChanged(DraggingStatus status);
    }

    private final Paint range = new Paint();
    private final Paint thumb = new Paint();
    private SeekBarChangeListener listener;
    private float left = 0f;
    private float right = 1f;
    private float minDiff = 0f;
    private float maxDiff = 1f;
    private boolean fixProgress;
    private DraggingStatus status = DraggingStatus.NONE;
    /**
     * The touch value and the left edge at touch down; a whole-range drag is measured from these,
     * not from the previous move.
     */
    private float downX;
    private float downLeft;

    public VideoSliceSeekBar(Context context) {
        this(context, null);
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        range.setColor(0x66FFD200);
        thumb.setColor(Color.WHITE);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Clamped to [0, 1]; in fixed mode this also sets the range's length, and near the end it is
     * cut short: left 0.9 with diff 0.3 gives right 1.0, a length of only 0.1.
     */
    public void setProgressMinDiff(float diff) {
        minDiff = Math.max(0f, Math.min(1f, diff));
        if (fixProgress) {
            right = Math.min(1f, left + minDiff);
        }
        invalidate();
    }

    /**
     * Only clamped and stored: it limits later thumb drags but does not shrink the current range.
     */
    public void setProgressMaxDiff(float diff) {
        maxDiff = Math.max(0f, Math.min(1f, diff));
    }

    /** Fixed mode: the range keeps the minimum difference as its length and only slides. */
    public void setFixProgress(boolean fix) {
        fixProgress = fix;
        if (fix) {
            right = Math.min(1f, left + minDiff);
        }
        invalidate();
    }

    /**
     * right is held at or above left, but neither the minimum nor the maximum difference is
     * applied here.
     */
    public void setProgress(float leftValue, float rightValue) {
        left = Math.max(0f, Math.min(1f, leftValue));
        right = Math.max(left, Math.min(1f, rightValue));
        invalidate();
    }

    public float getLeftProgress() {
        return left;
    }

    public float getRightProgress() {
        return right;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Kept at least 1 so a bar not yet laid out does not divide by zero. The touch then
        // becomes a clamped fraction of the width: x 150 on a 600 px bar gives 0.25.
        float width = Math.max(1, getWidth());
        float value = Math.max(0f, Math.min(1f, event.getX() / width));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = value;
                downLeft = left;
                if (fixProgress) {
                    status = DraggingStatus.WHOLE;
                } else {
                    // Ties go to the left thumb: with the range [0.2, 0.6], a touch at 0.4 grabs
                    // LEFT.
                    status = Math.abs(value - left) <= Math.abs(value - right) ? DraggingStatus.LEFT : DraggingStatus.RIGHT;
                }
                notifyStatus();
                return true;
            case MotionEvent.ACTION_MOVE:
                move(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                move(value);
                status = DraggingStatus.NONE;
                notifyStatus();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void move(float value) {
        if (status == DraggingStatus.WHOLE) {
            float length = right - left;
            // Keeps the length and shifts it by the drag distance, clamped so the range stays
            // inside [0, 1]. A range of length 0.3 at left 0.5, dragged by +0.4, stops at left
            // 0.7, right 1.0.
            left = Math.max(0f, Math.min(1f - length, downLeft + value - downX));
            right = left + length;
        } else if (status == DraggingStatus.LEFT) {
            // left stays at or below right minus minDiff, and at or above both 0 and right minus
            // maxDiff; the outer max lets the lower bound win if the bounds cross. With right 0.8,
            // min 0.1 and max 0.5, a touch at 0.2 gives left 0.3.
            left = Math.max(Math.max(0f, right - maxDiff), Math.min(value, right - minDiff));
        } else if (status == DraggingStatus.RIGHT) {
            // Mirrors the left case: right stays within left plus minDiff and left plus maxDiff
            // and at most 1, and the outer min lets the upper bound win if they cross.
            right = Math.min(Math.min(1f, left + maxDiff), Math.max(value, left + minDiff));
        } else {
            // No drag in progress (status NONE): nothing moves, is redrawn or is reported.
            return;
        }
        invalidate();
        if (listener != null) {
            // type is the DraggingStatus ordinal: 1 left, 2 right, 3 whole.
            listener.onSeekBarValueChanged(left, right, status.ordinal());
        }
    }

    private void notifyStatus() {
        if (listener != null) {
            listener.onDraggingStatusChanged(status);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        canvas.drawRect(left * w, 0, right * w, h, range);
        // Each thumb is a 4 dp strip drawn inside the range's edges, so neither thumb reaches
        // outside the range.
        float t = 4 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left * w, 0, left * w + t, h, thumb);
        canvas.drawRect(right * w - t, 0, right * w, h, thumb);
    }
}
