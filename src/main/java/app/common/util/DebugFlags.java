package app.common.util;

import com.yy.mobile.config.BasicConfig;

/** Whether this is a debuggable build (the flag the app's BasicConfig was set up with). */
public final class DebugFlags {

    private DebugFlags() {
    }

    public static boolean isDebug() {
        return BasicConfig.getInstance().isDebuggable();
    }
}
