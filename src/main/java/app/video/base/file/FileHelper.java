package app.video.base.file;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.ai.fly.biz.material.edit.SystemSendToHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the picture taker: where a photo the camera takes is written, and the file path behind
 * a picture's uri.
 */
public final class FileHelper {
    private FileHelper() {
    }

    /** The file of this name in the app's pictures folder on external storage. */
    public static File getFile(Context context, String name) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        return new File(dir, name);
    }

    /**
     * The path of the file a uri names: a file uri's own path, a media uri's DATA column (as the share
     * target reads it), else a copy of the uri's content in the app's cache; null when none can be had.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = SystemSendToHelper.getPathFromUri(context, uri);
        if (path != null && ("file".equals(uri.getScheme()) || new File(path).exists())) {
            return path;
        }
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                copy.delete();
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
