/*
 * Callback interface that receives one frame as an Android Bitmap.
 */
package app.media.config;

import android.graphics.Bitmap;

public interface FrameCallback {
    void onFrame(Bitmap bmp);
}
