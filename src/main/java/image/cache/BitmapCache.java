package image.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache
{
  public static interface LoadCallback {
    void onBitmapLoaded(Bitmap bitmap, String key);
  }
  
  /**
   * Keyed by file path. A present entry can still yield null once its soft reference is cleared.
   * Each DecodeThread writes it from its own thread, so every get and put is synchronized.
   */
  public Map<String, SoftReference<Bitmap>> entries = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

  public static Map getEntries(BitmapCache cache) {
    return cache.entries;
  }
}
