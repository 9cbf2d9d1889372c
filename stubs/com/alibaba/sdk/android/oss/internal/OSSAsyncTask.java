/* Stand-in for the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk, not served by the build's Maven registry): only the members the app calls. */
package com.alibaba.sdk.android.oss.internal;

import okhttp3.Call;

/** A running request; cancel stops it. */
public class OSSAsyncTask<T> {
    private final Call call;

    public OSSAsyncTask(Call call) {
        this.call = call;
    }

    public void cancel() {
        call.cancel();
    }
}
