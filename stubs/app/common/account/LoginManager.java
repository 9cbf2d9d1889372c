// Stand-in for app.common.account.LoginManager of the maker's overseas account SDK (Facebook and
// Google sign-in, not served). Sign-in is not rebuilt: loginByFacebook hands on to the
// ThirdPartyLoginManager stand-in (its SignInActivity, where the user gives the account), and its
// result reaches the callbacks added here. The SDK's configs are kept as given; logout forgets
// nothing, as no session is kept.
package app.common.account;

import android.app.Activity;
import android.content.Intent;

import app.common.account.entity.AuthRequest;
import app.common.loginsdk.LoginCallback;
import app.common.loginsdk.config.LoginConfig;
import app.common.loginsdk.context.LoginContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LoginManager {
    public static final int LOGIN_TYPE_FACEBOOK = 5;

    private static final LoginManager INSTANCE = new LoginManager();

    private final List<LoginCallback> callbacks = new CopyOnWriteArrayList<>();
    private final List<LoginConfig> configs = new ArrayList<>();
    private final ThirdPartyLoginListener bridge = (request, result) -> {
        for (LoginCallback callback : callbacks) {
            callback.onLoginResult(new LoginContext(request.getType()), result);
        }
    };

    private LoginManager() {
        ThirdPartyLoginManager.getInstance().addListener(bridge);
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void init(List<LoginConfig> loginConfigs) {
        configs.clear();
        configs.addAll(loginConfigs);
    }

    public void addLoginCallback(LoginCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeLoginCallback(LoginCallback callback) {
        callbacks.remove(callback);
    }

    public void loginByFacebook(Activity activity) {
        AuthRequest request = new AuthRequest();
        request.setType(LOGIN_TYPE_FACEBOOK);
        request.setRequestCode(System.identityHashCode(activity));
        ThirdPartyLoginManager.getInstance().login(activity, request);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ThirdPartyLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void logout(int loginType) {
    }
}
