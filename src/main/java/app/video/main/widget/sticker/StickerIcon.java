/*
 * Describes one corner icon as a drawable plus a hit circle whose centre and radius come from
 * place. contains tests touches against that circle, and draw scales the drawable to the circle's
 * bounding square. Until place is called, x, y and radius are zero. contains then matches only the
 * point (0, 0), and draw gives the drawable zero-size bounds.
 */
package app.video.main.widget.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * An icon drawn at one corner of the current sticker (gravity: 0 left-top, 1 right-top,
 * 2 left-bottom, 3 right-bottom) that does its event when touched.
 */
public class StickerIcon {

    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int LEFT_BOTTOM = 2;
    public static final int RIGHT_BOTTOM = 3;

    private final Drawable drawable;
    private final int gravity;
    private StickerIconEvent iconEvent;
    private float x;
    private float y;
    private float radius;

    public StickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }

    public StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /** Centres the icon at (x, y), radius pixels round. */
    public void place(float x, float y, float radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
    }

    public boolean contains(float px, float py) {
        float dx = px - x;
        float dy = py - y;
        // Compares squared distances and takes no root; points on the edge count as inside.
        // Example: centre (100, 100), radius 20, touch (112, 116): 144 + 256 = 400, which is
        // inside.
        return dx * dx + dy * dy <= radius * radius;
    }

    public void draw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        // The int casts truncate toward zero. Example: x 10.7 and radius 5 give left 5 and right
        // 15.
        drawable.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
        drawable.draw(canvas);
    }
}
