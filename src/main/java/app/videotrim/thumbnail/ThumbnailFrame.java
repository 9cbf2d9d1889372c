package app.videotrim.thumbnail;

import android.graphics.Bitmap;

/** One frame of the cropper's thumbnail strip; release() frees its bitmap. */
public class ThumbnailFrame {
    private Bitmap bitmap;

    public ThumbnailFrame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
