/*
 * Lets a caller replace a request chain; returning null keeps the current one.
 */
package app.core.service;

import okhttp3.Interceptor;

public interface PhpInterceptor {
    Interceptor.Chain intercept(Interceptor.Chain chain);
}
