// Stand-in for com.huawei.hms.support.api.push.TokenResult (Huawei Mobile Services): a token request's
// return code.
package com.huawei.hms.support.api.push;

public class TokenResult {
    public static class TokenRes {
        private final int retCode;

        public TokenRes(int retCode) {
            this.retCode = retCode;
        }

        public int getRetCode() {
            return retCode;
        }
    }

    private final TokenRes tokenRes;

    public TokenResult(int retCode) {
        tokenRes = new TokenRes(retCode);
    }

    public TokenRes getTokenRes() {
        return tokenRes;
    }
}
