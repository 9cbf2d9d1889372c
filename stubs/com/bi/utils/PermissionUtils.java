package com.bi.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.yy.mobile.config.BasicConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * Stand-in for the maker's permission helper (com.bi.utils.PermissionUtils of its utility SDK), which no
 * registry serves. Only what the resource picker's camera tile calls: permission(..) names the
 * permissions, callback(..) takes the answer, request() checks each one against the app's grants and
 * answers onGranted with all of them when every one is granted, else onDenied with those missing
 * (none counted as denied for ever). It shows no system dialog itself.
 */
public final class PermissionUtils {

    public interface PermissionCallback {
        void onGranted(List<String> granted);

        void onDenied(List<String> deniedForever, List<String> denied);
    }

    private final List<String> permissions;
    private PermissionCallback callback;

    private PermissionUtils(String[] permissions) {
        this.permissions = Arrays.asList(permissions);
    }

    /** The permissions to ask for; the flag (the SDK's "explain first" switch) changes nothing here. */
    public static PermissionUtils permission(boolean explain, String... permissions) {
        return new PermissionUtils(permissions == null ? new String[0] : permissions);
    }

    public PermissionUtils callback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        Context context = BasicConfig.getInstance().getAppContext();
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED) {
                granted.add(p);
            } else {
                denied.add(p);
            }
        }
        if (callback == null) {
            return;
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted);
        } else {
            callback.onDenied(new ArrayList<>(), denied);
        }
    }
}
