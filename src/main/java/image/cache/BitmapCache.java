package image.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class BitmapCache
{
  public static interface LoadCallback {
    void onBitmapLoaded(Bitmap bitmap, String key);
  }
  
  /**
   * Keyed by file path. A present entry can still yield null once its soft reference is cleared.
   */
  public HashMap<String, SoftReference<Bitmap>> entries = new HashMap<String, SoftReference<Bitmap>>();

  public static HashMap getEntries(BitmapCache cache) {
    return cache.entries;
  }
}
