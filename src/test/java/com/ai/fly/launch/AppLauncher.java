package com.ai.fly.launch;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

import tv.athena.core.axis.Axis;

/**
 * The start command (not a test: its name matches no surefire pattern). Robolectric creates the
 * Application named in the manifest and runs its attachBaseContext and onCreate, as Android would;
 * this then prints what start-up initialised: the services start-up asks Axis for, membership and
 * ad state. Run it with {@code mvn -q -Prun process-test-classes} from the repository root.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /** The services VFlyApplication's start-up asks Axis for, by interface name. */
    static final String[] STARTUP_SERVICES = {
            "com.ai.fly.base.service.CommonService",
            "com.ai.fly.login.LoginService",
            "com.dralavo.ad.GpAdService",
            "tv.athena.http.api.IHttpService",
            "com.ai.wallpaper.WallpaperService",
            "com.melvirex.vfly.PushService",
            "com.dralavo.venus.VenusResourceService",
    };

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure f : result.getFailures()) {
            System.out.println("start failed: " + f.getMessage());
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLooper.idleMainLooper();
        System.out.println("Application: " + app.getClass().getName() + " (package " + app.getPackageName() + ")");
        if (!"com.ai.fly.VFlyApplication".equals(app.getClass().getName())) {
            System.out.println("  com.ai.fly.VFlyApplication is not in the build yet (see build/pending.txt):"
                    + " Robolectric started a plain Application instead; nothing of the app's start-up ran.");
        }
        System.out.println("Services start-up asks Axis for:");
        for (String name : STARTUP_SERVICES) {
            System.out.println("  " + name + " -> " + describe(name));
        }
        Object login = service("com.ai.fly.login.LoginService");
        System.out.println("Membership: " + (login == null ? "unknown (no LoginService)"
                : ((Boolean) login.getClass().getMethod("isMember").invoke(login) ? "member" : "not a member")));
        System.out.println("Ads: " + adState());
    }

    private static Object service(String name) {
        try {
            return Axis.Companion.getService(Class.forName(name));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static String describe(String name) {
        try {
            Class<?> type = Class.forName(name);
            Object impl = Axis.Companion.getService(type);
            return impl == null ? "NOT BUILT (no " + name + "$$AxisBinder in the build)" : impl.getClass().getName();
        } catch (ClassNotFoundException e) {
            return "interface not in the build yet";
        }
    }

    private static String adState() {
        Object ads = service("com.dralavo.ad.GpAdService");
        if (ads == null) return "no GpAdService";
        try {
            Method appOpen = ads.getClass().getMethod("appOpenAdService");
            Object loader = appOpen.invoke(ads);
            if (loader == null) return "GpAdService built, no app-open ad loader";
            Object loaded = loader.getClass().getMethod("isLoaded").invoke(loader);
            return "GpAdService built; app-open ad loaded: " + loaded;
        } catch (ReflectiveOperationException e) {
            return "GpAdService built (" + e + ")";
        }
    }
}
