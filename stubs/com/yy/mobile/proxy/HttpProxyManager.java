// Stand-in for com.yy.mobile.proxy.HttpProxyManager of the maker's "yy" mobile SDK (no registry
// serves it): the app runs without an HTTP proxy, so no proxy-auth header is added.
package com.yy.mobile.proxy;

import com.yy.mobile.http.Request;

public class HttpProxyManager {
    private static final HttpProxyManager INSTANCE = new HttpProxyManager();
    private String proxyAuth;

    public static HttpProxyManager getInstance() {
        return INSTANCE;
    }

    /** Adds the Proxy-Authorization header when a proxy is configured. */
    public void setHttpHeaderProxyAuth(Request request) {
        if (request != null && proxyAuth != null) {
            request.getHeaders().put("Proxy-Authorization", proxyAuth);
        }
    }
}
