/*
 * Declares a single onCreate callback for application-like components.
 */
package tv.athena.core.interceptor

/**
 * ApplicationLike回调
 */
public interface IApplicationLike {
    fun onCreate()
}
