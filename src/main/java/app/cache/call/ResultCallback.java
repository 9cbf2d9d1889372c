/*
 * Receives each call result on the Android main thread, delivered by AsyncCall.
 */
package app.cache.call;

public interface ResultCallback<T> {

    void onCallback(CallResult<T> result);
}
