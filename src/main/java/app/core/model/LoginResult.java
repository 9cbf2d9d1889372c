/*
 * Carries a login outcome: user id, token, force-update flag and raw LoginRsp; only loggedIn can
 * change after construction.
 */
package app.core.model;

import com.ai.fly.base.wup.VF.LoginRsp;

public class LoginResult {
    public boolean loggedIn;
    public final int uid;
    public final String token;
    public final boolean forceUpdate;
    public final LoginRsp rsp;

    public LoginResult(boolean loggedIn, int uid, String token, boolean forceUpdate, LoginRsp rsp) {
        this.loggedIn = loggedIn;
        this.uid = uid;
        this.token = token;
        this.forceUpdate = forceUpdate;
        this.rsp = rsp;
    }
}
