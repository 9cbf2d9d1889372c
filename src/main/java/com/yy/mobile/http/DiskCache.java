package com.yy.mobile.http;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app's disk caches live: a named folder in the app's external cache folder when
 * external storage is mounted, else in its internal cache folder. The folder is created.
 */
public final class DiskCache {

    private DiskCache() {
    }

    public static File getCacheDir(Context context, String uniqueName) {
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalCacheDir();
        }
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, uniqueName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
