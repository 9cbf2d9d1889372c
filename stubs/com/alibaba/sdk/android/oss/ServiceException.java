/* Stand-in for the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk, not served by the build's Maven registry): only the members the app calls. */
package com.alibaba.sdk.android.oss;

/** An error answer of the OSS server (non-2xx HTTP status). */
public class ServiceException extends Exception {
    private final int statusCode;

    public ServiceException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() { return statusCode; }
}
