// Stand-in for app.common.account.ThirdPartyLoginListener of the maker's overseas account SDK (not
// served): hears how a Google or Facebook sign-in ended.
package app.common.account;

import app.common.account.entity.AuthRequest;
import com.dralavo.overseaaccount.entity.AccountLoginResult;

public interface ThirdPartyLoginListener {
    void onLoginResult(AuthRequest authRequest, AccountLoginResult accountLoginResult);
}
