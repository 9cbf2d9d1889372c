/*
 * Carries one call outcome: data for a value, or error for a failure.
 */
package app.cache.call;

/**
 * 调用结果的包装类。
 */
public class CallResult<T> {
    public final T data;
    public final Throwable error;

    public CallResult(T data, Throwable error) {
        this.data = data;
        this.error = error;
    }

}
