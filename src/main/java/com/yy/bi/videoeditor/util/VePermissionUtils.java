/*
 * Checks runtime permissions and asks for missing ones; a request is built with permission(...),
 * given a callback and then started with request(). request answers at once when everything is
 * held, or when showRequest is false. Otherwise it parks itself in the static pending field and
 * starts PermissionActivity with only the missing permissions. The activity asks the system, then
 * takes pending and passes the answer to onResult, which splits the denials and hands them to
 * deliver. The callback must be set before request(), since every path reads it.
 */
package com.yy.bi.videoeditor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.athena.util.RuntimeInfo;

/**
 * Runtime permission request for the editor screens: permission(...).callback(...).request().
 * Permissions already held are answered at once; the others are asked for through a small
 * transparent activity ({@link PermissionActivity}), whose result goes to the callback.
 */
public class VePermissionUtils {
    /**
     * Only one request can wait at a time: request() sets this field, and finishWith takes it and
     * clears it. A second request started before the activity answers overwrites the first, so the
     * first never reaches its callback.
     */
    private static VePermissionUtils pending;

    private final boolean showRequest;
    private final List<String> permissions = new ArrayList<>();
    private ResultCallback callback;

    private VePermissionUtils(boolean showRequest, String... permissions) {
        this.showRequest = showRequest;
        if (permissions != null) {
            this.permissions.addAll(Arrays.asList(permissions));
        }
    }

    /**
     * @param showRequest when false, missing permissions are reported as denied without asking
     */
    public static VePermissionUtils permission(boolean showRequest, String... permissions) {
        return new VePermissionUtils(showRequest, permissions);
    }

    public static boolean isGranted(Context context, String permission) {
        // Before API 23 permissions are granted at install, so every permission counts as held.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public VePermissionUtils callback(ResultCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        Context context = RuntimeInfo.getAppContext();
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (!isGranted(context, p)) {
                denied.add(p);
            }
        }
        // An empty permission list also ends here, with onGranted called on an empty list.
        if (denied.isEmpty()) {
            if (callback != null) callback.onGranted(new ArrayList<>(permissions));
            return;
        }
        if (!showRequest) {
            // For example, with CAMERA and RECORD_AUDIO asked and only CAMERA held, the callback
            // gets onGranted([CAMERA]) and then onDenied([RECORD_AUDIO], []). deniedForever stays
            // empty because no dialog was shown.
            deliver(denied, new ArrayList<>());
            return;
        }
        pending = this;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(PermissionActivity.EXTRA_PERMISSIONS, denied.toArray(new String[0]));
        // The context is the application context, not an activity, so the activity needs a new
        // task to start.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    void onResult(Activity activity, String[] asked, int[] results) {
        List<String> denied = new ArrayList<>();
        List<String> deniedForever = new ArrayList<>();
        for (int i = 0; i < asked.length; i++) {
            // A missing or short results array counts as denied. The empty array from
            // finishWith(new int[0]) therefore denies every asked permission.
            if (results == null || i >= results.length || results[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(asked[i]);
                // A denied permission with no rationale to show is reported as denied for good.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !activity.shouldShowRequestPermissionRationale(asked[i])) {
                    deniedForever.add(asked[i]);
                }
            }
        }
        if (denied.isEmpty()) {
            // Reports the full list, including permissions that were already held before the
            // dialog.
            if (callback != null) callback.onGranted(new ArrayList<>(permissions));
        } else {
            deliver(denied, deniedForever);
        }
    }

    private void deliver(List<String> denied, List<String> deniedForever) {
        if (callback == null) return;
        List<String> granted = new ArrayList<>(permissions);
        // Granted means everything asked for minus what was denied.
        granted.removeAll(denied);
        if (!granted.isEmpty()) {
            // Partly granted: the callers compare the granted count with what they asked for.
            callback.onGranted(granted);
        }
        callback.onDenied(denied, deniedForever);
    }

    public interface ResultCallback {
        void onGranted(List<String> granted);

        void onDenied(List<String> denied, List<String> deniedForever);
    }

    /** Asks for the permissions it is started with, hands the answer on and closes. */
    public static class PermissionActivity extends Activity {
        static final String EXTRA_PERMISSIONS = "permissions";
        private String[] asked;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            asked = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
            if (asked == null || asked.length == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                finishWith(new int[0]);
                return;
            }
            requestPermissions(asked, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            finishWith(grantResults);
        }

        private void finishWith(int[] results) {
            VePermissionUtils request = pending;
            // Cleared before the callback runs, so each request is answered once and is not held
            // after the activity closes.
            pending = null;
            if (request != null) {
                request.onResult(this, asked == null ? new String[0] : asked, results);
            }
            finish();
        }
    }
}
