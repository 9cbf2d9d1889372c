// Stand-in for app.common.account.ThirdPartyLoginManager of the maker's overseas account SDK (Google
// and Facebook sign-in, not served). Sign-in is not rebuilt: login() opens SignInActivity, where the
// user gives the account (e-mail and name) to sign in with; no check is made. Its result, handed back
// through the host's onActivityResult, reaches the listeners as an AccountLoginResult: SUCCESS with
// the account as user id, CANCEL when the user backs out, FAIL when no account was given.
package app.common.account;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import app.common.account.entity.AuthRequest;
import com.dralavo.overseaaccount.entity.AccountLoginResult;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ThirdPartyLoginManager {
    private static final ThirdPartyLoginManager INSTANCE = new ThirdPartyLoginManager();

    private final List<ThirdPartyLoginListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, AuthRequest> pending = new ConcurrentHashMap<>();

    public static ThirdPartyLoginManager getInstance() {
        return INSTANCE;
    }

    public void addListener(ThirdPartyLoginListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ThirdPartyLoginListener listener) {
        listeners.remove(listener);
    }

    public void login(Activity activity, AuthRequest request) {
        int code = request.getRequestCode() & 0xffff;
        pending.put(code, request);
        activity.startActivityForResult(new Intent(activity, SignInActivity.class)
                .putExtra(SignInActivity.EXTRA_TYPE, request.getType()), code);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AuthRequest request = pending.remove(requestCode);
        if (request == null) {
            return;
        }
        AccountLoginResult result = new AccountLoginResult();
        result.setLoginType(request.getType());
        String account = data == null ? null : data.getStringExtra(SignInActivity.EXTRA_ACCOUNT);
        if (resultCode != Activity.RESULT_OK) {
            result.setResultCode(AccountLoginResult.ResultCode.CANCEL);
        } else if (TextUtils.isEmpty(account)) {
            result.setResultCode(AccountLoginResult.ResultCode.FAIL);
            result.setErrorMessage("no account given");
        } else {
            String name = data.getStringExtra(SignInActivity.EXTRA_NAME);
            result.setResultCode(AccountLoginResult.ResultCode.SUCCESS);
            result.setUserId(account);
            result.setTips(account);
            result.setToken("token-" + account);
            result.setNickname(TextUtils.isEmpty(name) ? account.replaceAll("@.*$", "") : name);
        }
        for (ThirdPartyLoginListener l : listeners) {
            l.onLoginResult(request, result);
        }
    }
}
