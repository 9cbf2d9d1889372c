package com.ai.fly.launch;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import tv.athena.core.axis.Axis;

/**
 * The start command (not a test: its name matches no surefire pattern). Robolectric creates the
 * Application named in the manifest and runs its attachBaseContext and onCreate, as Android would;
 * this then prints what start-up initialised: the services start-up asks Axis for, membership and
 * ad state. Run it with {@code mvn -q -Prun process-test-classes} from the repository root.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h800dp")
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

    public static void main(String[] args) throws Exception {
        // The app's server: the localhost stand-in with the template catalogue (it sets vfly.server.url).
        StubServer server = new StubServer(new File("../src/test/resources/stubserver/catalogue.json"));
        System.out.println("Server: " + server.start());
        Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure f : result.getFailures()) {
            System.out.println("start failed: " + f.getMessage());
            System.out.println(f.getTrace());
        }
        server.stop();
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
        launch(app);
    }

    /**
     * Starts the launcher activity from the manifest and follows the activities the app itself
     * starts (as Android would), then prints the visible activity, its view tree and saves a
     * screenshot of it to target/screenshot.png.
     */
    private static void launch(Application app) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            System.out.println("No launcher activity in the manifest.");
            return;
        }
        Intent intent = main.setClassName(app, found.get(0).activityInfo.name);
        Activity visible = null;
        for (int hop = 0; intent != null && hop < 5; hop++) {
            Class<?> type;
            try {
                type = Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                System.out.println("Activity " + intent.getComponent().getClassName() + " is not in the build yet (see build/pending.txt).");
                break;
            }
            System.out.println("Starting " + type.getName());
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity((Class<? extends Activity>) type, intent).setup();
            visible = controller.get();
            // Let the activity's own timers run (splash time-out, ad wait) and its feed requests answer.
            for (int i = 0; i < 20; i++) {
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }
            intent = Shadows.shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) intent = null;
        }
        if (visible == null) return;
        System.out.println("Visible activity: " + visible.getClass().getName() + (visible.isFinishing() ? " (finishing)" : ""));
        View root = visible.getWindow().getDecorView();
        printTree(root, "  ");
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            File out = new File("target/screenshot.png").getAbsoluteFile();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screenshot: " + out);
        }
    }

    private static void printTree(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String id = view.getId() > 0 && (view.getId() >>> 24) != 0 ? " #" + safeName(view) : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTree(group.getChildAt(i), indent + "  ");
        }
    }

    private static String safeName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(view.getId());
        }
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
