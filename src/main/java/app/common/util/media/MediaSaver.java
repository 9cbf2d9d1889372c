package app.common.util.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.log.Logger;
import tv.athena.util.RuntimeInfo;

/**
 * Saves result files into the shared media library (MediaStore): on Android 10+ (scoped storage)
 * through the content resolver under DCIM/&lt;dir&gt;, before that as a file copied into the public DCIM
 * folder and then registered.
 */
public final class MediaSaver {
    private static final String TAG = "MediaSaver";

    private MediaSaver() {
    }

    /** True on Android 10 and later, where apps write to shared storage only through MediaStore. */
    public static boolean useScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** True for a content URI string (what the media library hands out under scoped storage). */
    public static boolean isUri(String path) {
        return path != null && path.startsWith(ContentResolver.SCHEME_CONTENT + "://");
    }

    public static boolean isLegacyStorage() {
        return !useScopedStorage();
    }

    /** A non-empty path naming an existing, non-empty regular file. */
    public static boolean isFileValid(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    /** Saves a video; see {@link #saveToMediaStore}. */
    public static Uri saveVideo(String path, String displayName, String dir) {
        return saveToMediaStore(path, displayName, dir);
    }

    /**
     * Copies the file at path into the media library as displayName under DCIM/dir and returns its
     * content URI, or null when the file is invalid or the insert fails.
     */
    public static Uri saveToMediaStore(String path, String displayName, String dir) {
        if (!isFileValid(path)) {
            Logger.warn(TAG, "saveToMediaStore: invalid file " + path);
            return null;
        }
        File src = new File(path);
        String name = TextUtils.isEmpty(displayName) ? src.getName() : displayName;
        String lower = name.toLowerCase();
        boolean video = lower.endsWith(".mp4") || lower.endsWith(".mov") || lower.endsWith(".3gp")
                || lower.endsWith(".webm");
        String videoMime = lower.endsWith(".mov") ? "video/quicktime"
                : (lower.endsWith(".3gp") ? "video/3gpp"
                : (lower.endsWith(".webm") ? "video/webm" : "video/mp4"));
        String mime = video ? videoMime : (lower.endsWith(".png") ? "image/png"
                : (lower.endsWith(".gif") ? "image/gif" : "image/jpeg"));
        String folder = TextUtils.isEmpty(dir) ? "" : dir.replace(File.separatorChar, '_');
        ContentResolver resolver = RuntimeInfo.getAppContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        File legacyTarget = null;
        if (useScopedStorage()) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_DCIM + (folder.isEmpty() ? "" : File.separator + folder));
        } else {
            File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File targetDir = folder.isEmpty() ? dcim : new File(dcim, folder);
            if (!targetDir.exists() && !targetDir.mkdirs()) {
                Logger.warn(TAG, "saveToMediaStore: cannot create " + targetDir);
                return null;
            }
            legacyTarget = new File(targetDir, name);
            values.put(MediaStore.MediaColumns.DATA, legacyTarget.getAbsolutePath());
        }
        Uri collection = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri uri = null;
        try {
            if (legacyTarget != null) {
                try (InputStream legacyIn = new FileInputStream(src);
                        OutputStream legacyOut = new java.io.FileOutputStream(legacyTarget)) {
                    copy(legacyIn, legacyOut);
                }
                return resolver.insert(collection, values);
            }
            uri = resolver.insert(collection, values);
            if (uri == null) {
                return null;
            }
            OutputStream out = resolver.openOutputStream(uri);
            if (out == null) {
                resolver.delete(uri, null, null);
                return null;
            }
            copy(new FileInputStream(src), out);
            return uri;
        } catch (Exception e) {
            Logger.error(TAG, "saveToMediaStore failed: " + path + " " + e);
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        try (InputStream i = in; OutputStream o = out) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = i.read(buf)) > 0) {
                o.write(buf, 0, n);
            }
        }
    }

    /**
     * True where the media library hands out file paths (legacy storage), which may name files that
     * are gone: the picker then checks that a tapped file exists before picking it. Under scoped
     * storage it hands out content URIs, which no file check applies to.
     */
    public static boolean isCheckEnabled() {
        return isLegacyStorage();
    }

    /** True where a save lands in the media library, so the saver's own result path is the one to show. */
    public static boolean useSavedPath() {
        return useScopedStorage();
    }

    /** True for a path inside this app's own storage (its data directory or its external files). */
    public static boolean isInternalPath(String path) {
        android.content.Context context = tv.athena.util.RuntimeInfo.getAppContext();
        if (TextUtils.isEmpty(path) || context == null) {
            return false;
        }
        if (path.startsWith(context.getApplicationInfo().dataDir)) {
            return true;
        }
        File external = context.getExternalFilesDir(null);
        return external != null && external.getParentFile() != null
                && path.startsWith(external.getParentFile().getAbsolutePath());
    }
}
