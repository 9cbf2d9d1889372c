package com.bi.baseapi.uriprovider;

/**
 * Sets up the server addresses (URIs) for an environment.
 */
public interface IUriProviderCore {
    void uriProviderInit(Env env);
}
