/*
 * Callback contract: a status code with its Bundle, and a progress value.
 */
package app.expose;

import android.os.Bundle;

public interface ExposeCallback {
    void onStatus(int status, Bundle bundle);
    void onProgress(int progress);
}
