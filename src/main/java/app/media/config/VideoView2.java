package app.media.config;

import android.content.Context;
import android.view.SurfaceHolder;

/**
 * A video view that is a surface holder callback and a surface provider.
 **/
public interface VideoView2 extends SurfaceHolder.Callback, SurfaceProvider {
    /**
     * The only method beyond the inherited surface callbacks and provider getters.
     */
    void initVideoView(Context ctx);
}
