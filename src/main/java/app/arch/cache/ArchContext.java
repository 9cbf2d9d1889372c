package app.arch.cache;

import android.app.Application;

import tv.athena.util.RuntimeInfo;

/**
 * The Application the data layer works in, taken from RuntimeInfo's app context.
 */
public final class ArchContext {
    private ArchContext() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends Application> T getApplication() {
        return (T) RuntimeInfo.getAppContext().getApplicationContext();
    }
}
