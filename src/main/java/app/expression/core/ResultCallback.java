/*
 * Declares a generic callback that receives a single result value.
 */
package app.expression.core;

public interface ResultCallback<T> {
    public void onResult(T result);
}
