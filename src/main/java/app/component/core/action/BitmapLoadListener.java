/*
 * Turns Glide's bitmap request listener into one abstract callback. A successful load passes the
 * bitmap to handleBitmap, and a failed load passes null.
 */
package app.component.core.action;

import android.graphics.Bitmap;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import androidx.annotation.Nullable;

public abstract class BitmapLoadListener implements RequestListener<Bitmap> {

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        return handleBitmap(resource);
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
        return handleBitmap(null);
    }

    /**
     * Called with null on failure. Its result goes back to Glide unchanged; in Glide, returning
     * true means the event was handled and the target is not notified.
     */
    public abstract boolean handleBitmap(Bitmap bitmap);
}
