/*
 * Supplies the current user's nickname and uid from the Axis LoginService, falling back to null
 * and 0 when no login service is registered.
 */
package app.server.api;

import com.ai.fly.login.LoginService;

import androidx.annotation.Nullable;

import app.jalvevan.UserInfoService;

import tv.athena.core.axis.Axis;

public class UserInfoImpl implements UserInfoService {

    @Override
    public @Nullable
    String getAccountName() {
        LoginService loginService = Axis.Companion.getService(LoginService.class);
        String name = null;
        if (loginService != null) {
            // Any exception in the profile chain, such as a missing profile or tBase, is swallowed
            // and the name stays null.
            try {
                name = loginService.getUserProfile().tBase.sNickname;
            } catch (Exception e) {
            }
        }
        return name;
    }

    @Override
    public long getUid() {
        LoginService loginService = Axis.Companion.getService(LoginService.class);
        long uid = 0;
        if (loginService != null) {
            uid = loginService.getUid();
        }
        return uid;
    }
}
