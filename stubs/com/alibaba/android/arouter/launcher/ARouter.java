// Minimal stand-in for com.alibaba.android.arouter.launcher.ARouter (arouter-api), written only so the
// Application's start-up compiles until the real arouter-api is brought in by the UI-libraries work:
// init() records the application; routes are not known here.
package com.alibaba.android.arouter.launcher;

import android.app.Application;

public final class ARouter {
    private static final ARouter INSTANCE = new ARouter();
    private static volatile Application application;

    private ARouter() {}

    public static void init(Application app) { application = app; }

    public static boolean isInitialized() { return application != null; }

    public static ARouter getInstance() { return INSTANCE; }
}
