package app.core.login;

import com.ai.fly.login.LoginService;

import tv.athena.core.axis.Axis;

/**
 * The signed-in state as the app's screens and request headers read it, from the LoginService.
 * A missing service counts as signed out (uid 0).
 */
public final class LoginState {

    private LoginState() {
    }

    public static boolean isLoggedIn() {
        LoginService service = Axis.Companion.getService(LoginService.class);
        return service != null && service.isLogin();
    }

    public static long getUid() {
        LoginService service = Axis.Companion.getService(LoginService.class);
        return service != null ? service.getUid() : 0L;
    }
}
