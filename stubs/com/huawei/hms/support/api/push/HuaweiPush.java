// Stand-in for com.huawei.hms.support.api.push.HuaweiPush (Huawei Mobile Services, served by no public
// registry here): without HMS a token request answers a failing return code.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

public class HuaweiPush {
    public static final Api PUSH_API = new Api("HuaweiPush.API");

    public static class HuaweiPushApi {
        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            return new PendingResult<>(new TokenResult(client != null && client.isConnected() ? 0 : -1));
        }
    }
}
