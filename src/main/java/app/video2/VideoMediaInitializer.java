/*
 * Runs one-time startup of the video module: it sets InitializeManager.INSTANCE as the Launcher's
 * initializer, runs that initializer if it is not already initialized, calls BrickFactory.init,
 * then creates the LocalVideoAccessor instance inside a task.
 */
package app.video2;

import android.content.Context;

import com.bi.minivideo.laucher.InitializeManager;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import app.livedata2.launch.Launcher;
import app.objectbox.store.LocalVideoAccessor;

import tv.athena.klog.api.KLog;

import yang.brickfw.BrickFactory;

/**
 * 初始化工具类
 */
public class VideoMediaInitializer {

    public static boolean initialized = false;

    public static void init(Context context) {
        // The flag is set before any work, so a repeated call returns at once; the check uses no
        // locking, so calls should come from one thread.
        if (initialized) {
            return;
        }
        initialized = true;
        Launcher.Companion.setInitializer(InitializeManager.INSTANCE);
        if (!Launcher.Companion.getInitializer().isInitialized()) {
            Launcher.Companion.getInitializer().initialize();
        }
        BrickFactory.init();
        initVideoAccessor();
    }

    public static void initVideoAccessor() {
        // The accessor is created inside a task given to YYTaskExecutor rather than directly in
        // init; the two log lines bracket that creation.
        YYTaskExecutor.execute(() -> {
            KLog.i("VideoMediaManager","LocalVideoAccessor init Start");
            LocalVideoAccessor.getInstance();
            KLog.i("VideoMediaManager","LocalVideoAccessor init End");
        });
    }
}
