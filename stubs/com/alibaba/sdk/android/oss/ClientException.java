/* Stand-in for the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk, not served by the build's Maven registry): only the members the app calls. */
package com.alibaba.sdk.android.oss;

/** A failure on the client side (network, local file). */
public class ClientException extends Exception {
    public ClientException(String message, Throwable cause) { super(message, cause); }
}
