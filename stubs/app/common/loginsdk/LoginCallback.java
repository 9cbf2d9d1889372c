// Stand-in for app.common.loginsdk.LoginCallback of the maker's login SDK (not served): hears how a
// sign-in started through LoginManager ended.
package app.common.loginsdk;

import app.common.loginsdk.context.LoginContext;
import com.dralavo.overseaaccount.entity.AccountLoginResult;

public interface LoginCallback {
    void onLoginResult(LoginContext loginContext, AccountLoginResult result);
}
