/*
 * No-op ExposeCallback, so subclasses override only the methods they need.
 */
package app.expose;

import android.os.Bundle;

public class ExposeCallbackAdapter implements ExposeCallback {

    @Override
    public void onStatus(int status, Bundle bundle) {

    }

    @Override
    public void onProgress(int progress) {

    }
}
