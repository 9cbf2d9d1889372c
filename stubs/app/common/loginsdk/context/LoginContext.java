// Stand-in for app.common.loginsdk.context.LoginContext of the maker's login SDK (not served): which
// provider a sign-in went through.
package app.common.loginsdk.context;

public class LoginContext {
    private final int loginType;

    public LoginContext(int loginType) {
        this.loginType = loginType;
    }

    public int getLoginType() {
        return loginType;
    }
}
