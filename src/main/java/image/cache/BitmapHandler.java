/*
 * Passes each message's bitmap, along with the stored key, to the listener on this handler's
 * thread.
 */
package image.cache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

public class BitmapHandler extends Handler {
    public BitmapCache.LoadCallback listener;
    public String key;

    @Override
    public void handleMessage(Message message) {
        listener.onBitmapLoaded((Bitmap) message.obj, key);
    }
}
