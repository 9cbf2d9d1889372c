package app.videotrim;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {
    /**
     * calculate free space of the external cache directory in MB
     * @param context Context
     * @return Long, 0 if external storage is not mounted or has no cache directory
     */
    public static long getFreeCacheSpaceMb(Context context)
    {
        long availBlockSize = 0;
        if(Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File cacheDir = context.getExternalCacheDir();
            if(cacheDir != null) {
                StatFs stat = new StatFs(cacheDir.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                availBlockSize = availableBlocks * blockSize;
            }
        }
        // Converts bytes to whole MB, truncating; for example, 1,610,612,736 bytes gives 1536.
        return availBlockSize / 1024L / 1024L;
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel; for example, 66 dp at density 2.75 gives 181.5 +
        // 0.5, which is 182.
        return (int) (dp * density + 0.5f);
    }
}
