package app.nav;

import com.alibaba.android.arouter.core.LogisticsCenter;

import java.lang.reflect.Method;

import app.log.Logger;

/**
 * Registers the app's ARouter route roots (com.alibaba.android.arouter.routes.ARouter$$Root$$*)
 * through ARouter's own registration hook, LogisticsCenter.register(className), which is the call
 * the arouter-register build plugin would have put into LogisticsCenter.loadRouterMap(). Without
 * it ARouter finds no routes: its run-time scan reads the APK's dex files, which a Maven build
 * does not have. A root that is not in the build is skipped here (register() itself would fail on
 * ARouter's logger, which is set only by init()).
 * Called once, right before ARouter.init(), whose afterInit() looks up arouter-api's own interceptor
 * service through the arouterapi root and providers registered here.
 */
public final class RouteRegistry {

    static final String[] ROOTS = {
            "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$main",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$home",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$template",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$material",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$user",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$moment",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$guide",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$LocalVideo",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$PICTURETAKER",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$Record",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$web",
    };

    private static boolean registered;

    private RouteRegistry() {
    }

    public static synchronized void registerAll() {
        if (registered) {
            return;
        }
        registered = true;
        try {
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String root : ROOTS) {
                try {
                    Class.forName(root);
                } catch (ClassNotFoundException e) {
                    continue;
                }
                register.invoke(null, root);
            }
        } catch (Exception e) {
            Logger.error("RouteRegistry", "ARouter route registration failed: " + e);
        }
    }
}
