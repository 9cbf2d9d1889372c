/*
 * Keeps an ordered list of stickers, draws them over the child views, and handles touches to
 * select, drag, tap, double-tap or act on them through corner icons. The list order is also the
 * z-order: later stickers are drawn last and hit-tested first. A down on an icon records the
 * sticker's matrix, distance and angle from its centre. Icon events can then call
 * zoomAndRotateCurrentSticker and onZoomFinished, which work from that recorded start. While
 * locked, touches go to the default handling and no frame or icons are drawn, though stickers
 * still render.
 */
package com.bi.minivideo.widget.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.ui.drawable.BaseDrawable;
import app.video.main.widget.sticker.StickerIcon;

/**
 * The layer of stickers over the video: each sticker is drawn with its own matrix; touching one
 * makes it current (framed, with its corner icons) and dragging moves it; the icons delete it,
 * scale and turn it, or act on it. While locked, stickers are only shown. The listener is told of
 * every change.
 */
public class StickerView extends FrameLayout {

    /**
     * Every callback receives the sticker the action applied to, never null.
     */
    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull BaseDrawable sticker);

        void onStickerClicked(@NonNull BaseDrawable sticker);

        void onStickerDeleted(@NonNull BaseDrawable sticker);

        void onStickerDragFinished(@NonNull BaseDrawable sticker);

        void onStickerTouchedDown(@NonNull BaseDrawable sticker);

        void onStickerZoomFinished(@NonNull BaseDrawable sticker);

        void onStickerFlipped(@NonNull BaseDrawable sticker);

        void onStickerDoubleTapped(@NonNull BaseDrawable sticker);
    }

    /** addSticker positions: centre the sticker in the view, or keep the matrix it has. */
    public static final int POSITION_CENTER = 1;
    /**
     * The positions are bit flags, and 32 lacks the POSITION_CENTER bit, so the sticker's matrix
     * is left as it is.
     */
    public static final int POSITION_KEEP = 32;

    /**
     * The most time, in event-time milliseconds, between two taps' ACTION_UP events for them to
     * count as a double tap.
     */
    private static final long DOUBLE_TAP_MS = 300;

    private final List<BaseDrawable> stickers = new ArrayList<>();
    private final List<StickerIcon> icons = new ArrayList<>();
    private BaseDrawable currentSticker;
    private StickerIcon currentIcon;
    private OnStickerOperationListener listener;
    private boolean locked;
    private boolean constrained;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float iconRadius;
    private final float touchSlop;

    /**
     * State of the gesture in progress, set on ACTION_DOWN. downX/downY hold the start for the
     * slop test, and lastX/lastY hold the previous event for drag deltas.
     */
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean moved;
    private long lastClickTime;
    private BaseDrawable lastClicked;
    /**
     * Snapshot taken when an icon is pressed; zooming always restarts from it.
     */
    private final Matrix zoomStartMatrix = new Matrix();
    private float zoomStartDistance;
    private float zoomStartAngle;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        // Scaled by density; at density 3 the icons get a 36 px radius and a drag starts after 12
        // px.
        iconRadius = 12 * density;
        touchSlop = 4 * density;
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
    }

    public void setIcons(List<StickerIcon> icons) {
        // The given list is copied, so later changes to the caller's list don't reach this view.
        this.icons.clear();
        if (icons != null) {
            this.icons.addAll(icons);
        }
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    /** Keeps each sticker's centre inside the view while it is dragged. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    public void addSticker(@NonNull BaseDrawable sticker, int position) {
        stickers.add(sticker);
        // The added sticker becomes current and, being last in the list, is drawn on top.
        currentSticker = sticker;
        if ((position & POSITION_CENTER) != 0) {
            // Before layout the width is still 0, so centring is posted to run after layout.
            // Centring right away would use a view centre of (0, 0).
            if (getWidth() > 0) {
                centre(sticker);
            } else {
                post(() -> {
                    centre(sticker);
                    invalidate();
                });
            }
        }
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    private void centre(BaseDrawable sticker) {
        RectF mapped = sticker.getMappedBound();
        // Moves the sticker so its mapped bound's centre lands on the view centre. Example: in a
        // 1080x1920 view with a centre at (200, 300), it translates by (340, 660).
        sticker.getMatrix().postTranslate(getWidth() / 2f - mapped.centerX(), getHeight() / 2f - mapped.centerY());
    }

    public BaseDrawable getCurrentSticker() {
        return currentSticker;
    }

    public BaseDrawable getSticker(int index) {
        return stickers.get(index);
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public List<BaseDrawable> getStickers() {
        // A copy, so callers can't change the list that drawing and hit-testing use.
        return new ArrayList<>(stickers);
    }

    public boolean removeSticker(BaseDrawable sticker) {
        // An unknown sticker changes nothing and the listener is not told.
        if (!stickers.remove(sticker)) {
            return false;
        }
        if (currentSticker == sticker) {
            currentSticker = null;
        }
        if (listener != null) {
            listener.onStickerDeleted(sticker);
        }
        invalidate();
        return true;
    }

    public boolean removeCurrentSticker() {
        return currentSticker != null && removeSticker(currentSticker);
    }

    /** Draws the stickers alone (no frame, no icons) into bitmap, which has this view's size. */
    public void createBitmap(Bitmap bitmap) {
        // Cleared first so nothing from an earlier use of the bitmap remains under the stickers.
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);
        for (BaseDrawable sticker : stickers) {
            sticker.draw(canvas);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Child views are drawn first, then the stickers above them, then the frame and icons
        // above everything.
        super.dispatchDraw(canvas);
        for (BaseDrawable sticker : stickers) {
            sticker.draw(canvas);
        }
        if (currentSticker != null && !locked) {
            float[] corners = corners(currentSticker);
            for (int i = 0; i < 4; i++) {
                // j wraps to 0 on the last side so the frame closes from left-bottom back to
                // left-top.
                int j = (i + 1) % 4;
                canvas.drawLine(corners[i * 2], corners[i * 2 + 1], corners[j * 2], corners[j * 2 + 1], borderPaint);
            }
            for (StickerIcon icon : icons) {
                int c = cornerIndex(icon.getGravity());
                // Icons are placed again on every draw so they follow the corner after a drag,
                // scale or turn.
                icon.place(corners[c * 2], corners[c * 2 + 1], iconRadius);
                icon.draw(canvas);
            }
        }
    }

    /** The four mapped corners, clockwise from left-top. */
    private float[] corners(BaseDrawable sticker) {
        RectF b = sticker.getBound();
        float[] pts = {b.left, b.top, b.right, b.top, b.right, b.bottom, b.left, b.bottom};
        sticker.getMatrix().mapPoints(pts);
        return pts;
    }

    /**
     * Gravities other than the three listed, LEFT_TOP included, use corner 0, the left-top.
     */
    private static int cornerIndex(int gravity) {
        switch (gravity) {
            case StickerIcon.RIGHT_TOP:
                return 1;
            case StickerIcon.RIGHT_BOTTOM:
                return 2;
            case StickerIcon.LEFT_BOTTOM:
                return 3;
            default:
                return 0;
        }
    }

    private boolean hit(BaseDrawable sticker, float x, float y) {
        Matrix inverse = new Matrix();
        // The touch point is mapped back into the sticker's own coordinates, so the plain bound
        // test also works for rotated or scaled stickers. A matrix that can't be inverted, such as
        // one scaled to 0, never hits.
        if (!sticker.getMatrix().invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return sticker.getBound().contains(p[0], p[1]);
    }

    private BaseDrawable findSticker(float x, float y) {
        // Searched from the end so the topmost sticker wins where stickers overlap.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (hit(stickers.get(i), x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private PointF centreOf(BaseDrawable sticker) {
        RectF b = sticker.getBound();
        float[] p = {b.centerX(), b.centerY()};
        sticker.getMatrix().mapPoints(p);
        return new PointF(p[0], p[1]);
    }

    /** Scales and turns the current sticker about its centre so its corner follows the finger. */
    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        // zoomStartDistance is set only by a down on an icon. A 0 there means no icon gesture or a
        // press exactly on the centre, and it guards the division below.
        if (currentSticker == null || zoomStartDistance <= 0) {
            return;
        }
        PointF c = centreOf(currentSticker);
        float dx = event.getX() - c.x;
        float dy = event.getY() - c.y;
        float distance = (float) Math.hypot(dx, dy);
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        // Starts from the matrix saved at down, not the current one, so successive moves don't
        // compound. Example: start distance 100 and now 150 gives scale 1.5, and a start angle of
        // 0 with 90 now turns the sticker 90 degrees. Both happen about the centre, so the centre
        // stays fixed.
        Matrix m = new Matrix(zoomStartMatrix);
        float scale = distance / zoomStartDistance;
        m.postScale(scale, scale, c.x, c.y);
        m.postRotate(angle - zoomStartAngle, c.x, c.y);
        currentSticker.setMatrix(m);
        invalidate();
    }

    public void onZoomFinished() {
        if (currentSticker != null && listener != null) {
            listener.onStickerZoomFinished(currentSticker);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (locked) {
            return super.onInterceptTouchEvent(ev);
        }
        // A down on an icon or a sticker is taken from the children. Anywhere else, the children
        // keep the touch.
        return findIcon(ev.getX(), ev.getY()) != null || findSticker(ev.getX(), ev.getY()) != null;
    }

    private StickerIcon findIcon(float x, float y) {
        // Icons count only while a sticker is current, because only then are they drawn.
        if (currentSticker == null) {
            return null;
        }
        for (StickerIcon icon : icons) {
            if (icon.contains(x, y)) {
                return icon;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                currentIcon = findIcon(x, y);
                if (currentIcon != null) {
                    // A press on an icon records the start state for zoomAndRotateCurrentSticker
                    // before the icon's own event runs, which may zoom right away.
                    PointF c = centreOf(currentSticker);
                    zoomStartMatrix.set(currentSticker.getMatrix());
                    zoomStartDistance = (float) Math.hypot(x - c.x, y - c.y);
                    zoomStartAngle = (float) Math.toDegrees(Math.atan2(y - c.y, x - c.x));
                    if (currentIcon.getIconEvent() != null) {
                        currentIcon.getIconEvent().onActionDown(this, event);
                    }
                    return true;
                }
                BaseDrawable touched = findSticker(x, y);
                // A down on empty space sets the current sticker to null, which removes the frame.
                // It then returns false, so the rest of that gesture isn't delivered here.
                currentSticker = touched;
                if (touched != null && listener != null) {
                    listener.onStickerTouchedDown(touched);
                }
                invalidate();
                return touched != null;
            }
            case MotionEvent.ACTION_MOVE: {
                if (currentIcon != null) {
                    if (currentIcon.getIconEvent() != null) {
                        currentIcon.getIconEvent().onActionMove(this, event);
                    }
                    return true;
                }
                if (currentSticker == null) {
                    return false;
                }
                // Dragging starts only once the finger has left the down point by more than
                // touchSlop, so a slightly shaky tap still counts as a click.
                if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                }
                if (moved) {
                    float dx = x - lastX;
                    float dy = y - lastY;
                    if (constrained) {
                        PointF c = centreOf(currentSticker);
                        // Clamps the step so the centre ends within 0..width and 0..height.
                        // Example: with centre x 50 and dx -80, dx becomes -50 and the centre
                        // stops at 0.
                        dx = Math.max(-c.x, Math.min(getWidth() - c.x, dx));
                        dy = Math.max(-c.y, Math.min(getHeight() - c.y, dy));
                    }
                    currentSticker.getMatrix().postTranslate(dx, dy);
                    invalidate();
                }
                // Updated on every move, even below the slop, so the first drag step is measured
                // from the previous event rather than from the down point.
                lastX = x;
                lastY = y;
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (currentIcon != null) {
                    StickerIcon icon = currentIcon;
                    // Cleared before the icon's callback, so the next gesture doesn't start in
                    // icon mode.
                    currentIcon = null;
                    if (icon.getIconEvent() != null) {
                        icon.getIconEvent().onActionUp(this, event);
                    }
                    invalidate();
                    return true;
                }
                if (currentSticker != null && listener != null) {
                    if (moved) {
                        listener.onStickerDragFinished(currentSticker);
                    } else {
                        long now = event.getEventTime();
                        // Example: taps ending at 1000 and 1250 ms on the same sticker differ by
                        // 250, under 300, so the second is a double tap. The time is stored after
                        // either outcome, so a third quick tap is another double tap.
                        if (lastClicked == currentSticker && now - lastClickTime < DOUBLE_TAP_MS) {
                            listener.onStickerDoubleTapped(currentSticker);
                        } else {
                            listener.onStickerClicked(currentSticker);
                        }
                        lastClicked = currentSticker;
                        lastClickTime = now;
                    }
                }
                return currentSticker != null;
            }
            // A cancelled gesture fires no listener callback and leaves the current sticker
            // selected.
            case MotionEvent.ACTION_CANCEL:
                currentIcon = null;
                return false;
            // Other actions, such as extra pointers, are consumed without effect.
            default:
                return true;
        }
    }
}
