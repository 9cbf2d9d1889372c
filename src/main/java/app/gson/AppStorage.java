package app.gson;

import android.content.Context;

import java.io.File;

import tv.athena.util.RuntimeInfo;

/**
 * The app's storage folders: the root (external files dir when mounted, else the internal files dir),
 * the app folder under it where effects and debug material are kept, and the base dir of the debug client.
 * Each call creates the folder when it is missing.
 */
public final class AppStorage {

    private AppStorage() {
    }

    /** Root storage folder of the app. */
    public static String getRootDir() {
        Context context = RuntimeInfo.INSTANCE.getAppContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return ensure(dir);
    }

    /** Same folder as {@link #getRootDir()}: the storage every material folder sits in. */
    public static String getStorageDir() {
        return getRootDir();
    }

    /** Folder that downloaded effects (id/md5.zip) and the "debug" effect folder live in. */
    public static String appDir() {
        return ensure(new File(getRootDir(), "effect"));
    }

    /** Folder the debug client writes its received files under ("debug" subfolder). */
    public static String baseDir() {
        return appDir();
    }

    private static String ensure(File dir) {
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
