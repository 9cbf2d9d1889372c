package app.common.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks for saving to shared storage.
 */
public final class PermissionUtil {

    private PermissionUtil() {
    }

    /**
     * True when the app may write shared storage (always on Android 10+, where MediaStore needs no
     * permission); otherwise asks for it with requestCode and returns false.
     */
    public static boolean checkStoragePermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || activity == null) {
            return activity != null;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        return false;
    }

    /** Same as {@link #checkStoragePermission}: requests storage access when missing. */
    public static boolean hasPermission(Activity activity, int requestCode) {
        return checkStoragePermission(activity, requestCode);
    }
}
