/*
 * Supplies a surface's context and size; the getters return the public fields as set, so context
 * is null and sizes are zero until assigned.
 */
package app.media.config;

import android.content.Context;

import java.util.concurrent.atomic.AtomicLong;

public class SurfaceInfo implements SurfaceProvider {
    public Context context;
    public int width;
    public int height;

    static {
        new AtomicLong(100000L);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
