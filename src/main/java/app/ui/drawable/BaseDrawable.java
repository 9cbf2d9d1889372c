package app.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A sticker on the video: a drawable placed by a matrix. The bound is the drawable's own rectangle;
 * the mapped bound is that rectangle after the matrix, and scale / angle are read back from the matrix.
 */
public class BaseDrawable {
    private Drawable drawable;
    private final Matrix matrix = new Matrix();
    private boolean editable = true;

    public BaseDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /** Replaces the drawable, releasing the bitmaps of the old one. */
    public void setDrawable(Drawable drawable) {
        if (this.drawable != null && this.drawable != drawable) {
            releaseDrawable(this.drawable);
        }
        this.drawable = drawable;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
    }

    /** True for stickers that are rendered text (subclasses decide). */
    public boolean isTextSticker() {
        return false;
    }

    /** Text stickers can be opened again in the text editor. */
    public boolean isEditable() {
        return editable && isTextSticker();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** The drawable's own rectangle (0, 0, intrinsic width, intrinsic height). */
    public RectF getBound() {
        if (drawable == null) {
            return new RectF();
        }
        return new RectF(0, 0, Math.max(drawable.getIntrinsicWidth(), 0), Math.max(drawable.getIntrinsicHeight(), 0));
    }

    /** The bound after the matrix. */
    public RectF getMappedBound() {
        RectF dst = new RectF();
        matrix.mapRect(dst, getBound());
        return dst;
    }

    /** Scale of the matrix (length of the mapped x unit vector). */
    public float getCurrentScale() {
        float[] v = new float[9];
        matrix.getValues(v);
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    /** Rotation of the matrix in degrees. */
    public float getCurrentAngle() {
        float[] v = new float[9];
        matrix.getValues(v);
        return (float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]));
    }

    public void draw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        RectF bound = getBound();
        drawable.setBounds(0, 0, (int) bound.width(), (int) bound.height());
        int save = canvas.save();
        canvas.concat(matrix);
        drawable.draw(canvas);
        canvas.restoreToCount(save);
    }

    /** Recycles the bitmaps a bitmap or frame-animation drawable holds. */
    public static void releaseDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            android.graphics.Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } else if (drawable instanceof AnimationDrawable) {
            AnimationDrawable anim = (AnimationDrawable) drawable;
            for (int i = 0; i < anim.getNumberOfFrames(); i++) {
                releaseDrawable(anim.getFrame(i));
            }
        }
    }
}
