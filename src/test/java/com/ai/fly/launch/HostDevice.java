package com.ai.fly.launch;

import android.os.Environment;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The host set-up of the start command and the tests (found by Robolectric through
 * META-INF/services): before the Application is created, the device is set up as a phone is, with
 * free internal storage and mounted external storage with free space, and, as Android's runtime
 * always has one, a default handler for uncaught exceptions.
 */
public class HostDevice implements TestEnvironmentLifecyclePlugin {

    /** 32 GB of 4 KB blocks, half of them free. */
    private static final int BLOCKS = 8 * 1024 * 1024;

    @Override
    public void onSetupApplicationState() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), BLOCKS, BLOCKS / 2, BLOCKS / 2);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), BLOCKS, BLOCKS / 2, BLOCKS / 2);
        ShadowStatFs.registerStats(System.getProperty("java.io.tmpdir"), BLOCKS, BLOCKS / 2, BLOCKS / 2);
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                System.err.println("FATAL EXCEPTION: " + thread.getName());
                e.printStackTrace();
            });
        }
    }
}
