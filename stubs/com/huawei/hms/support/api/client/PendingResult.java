// Stand-in for com.huawei.hms.support.api.client.PendingResult (Huawei Mobile Services): a request's answer.
package com.huawei.hms.support.api.client;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
