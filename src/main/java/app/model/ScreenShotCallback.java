/*
 * Success and failure callbacks for screenshot generation, delivered on the main thread.
 */
package app.model;

public interface ScreenShotCallback {

    void onSuccess();

    void onError();
}
