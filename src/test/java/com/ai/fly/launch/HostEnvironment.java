package com.ai.fly.launch;

import android.os.Environment;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's storage paths (a Robolectric shadow named in robolectric.properties): as on a phone, an
 * app's external cache is {@code <external storage>/Android/data/<package>/cache}, beside its external
 * files and out of the media library's reach; Robolectric's shadow put it at
 * {@code <external storage>/<package>-cache}, where the app's working files were listed as the user's media.
 */
@Implements(Environment.class)
public class HostEnvironment extends ShadowEnvironment {

    @Implementation
    protected static File[] buildExternalStorageAppCacheDirs(String packageName) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + "/cache");
        dir.mkdirs();
        return new File[] {dir};
    }
}
