/*
 * Wraps runtime permissions for one activity. check reports the current state at once. request
 * asks the system only for the missing permissions, and the activity must pass its
 * onRequestPermissionsResult through here for the answer to reach the callback. Every path builds
 * a PermissionResult and gives it to the callback, which may be null or replaced at any time.
 */
package app.video.main.ui.module.guide.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.video.main.permission.PermissionResult;

/**
 * Checks and requests runtime permissions for one activity and reports the outcome to its callback:
 * granted is true only when every asked permission is granted.
 */
public class PermissionManager {
    public interface Callback {
        void onResult(boolean granted, PermissionResult result);
    }

    /**
     * Results arriving under any other request code are ignored, so other requests from the same
     * activity never reach the callback.
     */
    public static final int REQUEST_CODE = 0x5a;

    private final Activity activity;
    private Callback callback;

    public PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Checks the permissions now and reports the result. */
    public PermissionResult check(String... permissions) {
        PermissionResult result = evaluate(permissions);
        // With no permissions given, both lists are empty and the check counts as all granted.
        if (callback != null) {
            callback.onResult(result.isAllGranted(), result);
        }
        return result;
    }

    /** Asks the system for the missing permissions; the answer comes through {@link #onRequestPermissionsResult}. */
    public void request(String... permissions) {
        PermissionResult result = evaluate(permissions);
        // When nothing is missing, no system dialog appears and the callback fires at once with
        // true.
        if (result.isAllGranted()) {
            if (callback != null) {
                callback.onResult(true, result);
            }
            return;
        }
        ActivityCompat.requestPermissions(activity, result.denied.toArray(new String[0]), REQUEST_CODE);
    }

    /** To be called from the activity's onRequestPermissionsResult. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Walks only as far as the shorter array, so extra entries in either are dropped.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        PermissionResult result = new PermissionResult(granted, denied);
        if (callback != null) {
            // A request the user cancels comes back with empty arrays. The extra check makes that
            // case report false, while check would report true for an empty list.
            callback.onResult(result.isAllGranted() && !granted.isEmpty(), result);
        }
    }

    private PermissionResult evaluate(String... permissions) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // A null argument gives empty lists, which read as all granted.
        if (permissions != null) {
            for (String permission : permissions) {
                boolean ok = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
                (ok ? granted : denied).add(permission);
            }
        }
        return new PermissionResult(granted, denied);
    }
}
