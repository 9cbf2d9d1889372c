package com.bi.baseapi.uriprovider;

/**
 * Server environment the app talks to: Dev (test servers, chosen in debug builds) or Product.
 * The ordinal is what EnvUriSetting stores in the preferences.
 */
public enum Env {
    Dev,
    Product
}
