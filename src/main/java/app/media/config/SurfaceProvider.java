package app.media.config;

import android.content.Context;

/** What a video surface offers its renderer: the context it lives in and its size. */
public interface SurfaceProvider {

    Context getContext();

    int getWidth();

    int getHeight();
}
