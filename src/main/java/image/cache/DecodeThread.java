/*
 * Decodes the image file at path on its own thread, caches it under that path, then posts the
 * bitmap to the handler's thread.
 */
package image.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

public class DecodeThread extends Thread
{
    public String path;
    public Handler handler;
    public BitmapCache cache;

    @Override
    public void run()
    {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // A failed decode yields null, and that null is still cached and sent on.
        BitmapCache.getEntries(cache).put(path, new SoftReference<Bitmap>(bitmap));
        Message message = handler.obtainMessage(0, bitmap);
        handler.sendMessage(message);
    }
}
