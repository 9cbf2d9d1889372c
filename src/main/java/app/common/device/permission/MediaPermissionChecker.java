package app.common.device.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import tv.athena.util.RuntimeInfo;

/** Checks whether the app may use the microphone and the camera. */
public final class MediaPermissionChecker {
    private MediaPermissionChecker() {
    }

    private static boolean granted(String permission) {
        Context context = RuntimeInfo.getAppContext();
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkMicPermission() {
        return granted(Manifest.permission.RECORD_AUDIO);
    }

    /** The same permission covers both cameras; the facing is kept for callers that log it. */
    public static boolean checkCameraPermission(boolean isFacingFront) {
        return granted(Manifest.permission.CAMERA);
    }
}
