/* Stand-in for the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk, not served by the build's Maven registry): only the members the app calls. */
package com.alibaba.sdk.android.oss.common.auth;

/** Temporary STS credentials: access key id, key secret and security token. */
public class OSSStsTokenCredentialProvider {
    private final String accessKeyId;
    private final String secretKeyId;
    private final String securityToken;

    public OSSStsTokenCredentialProvider(String accessKeyId, String secretKeyId, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.secretKeyId = secretKeyId;
        this.securityToken = securityToken;
    }

    public String getAccessKeyId() { return accessKeyId; }
    public String getSecretKeyId() { return secretKeyId; }
    public String getSecurityToken() { return securityToken; }
}
