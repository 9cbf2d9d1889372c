package com.bi.minivideo.expose;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import app.expose.ExposeCallback;

/**
 * Carries the export and upload services' results back to the expose task that started them:
 * result code 1 is progress ("value_progress"), 2 is a status ("value_status" with "value_extras").
 */
public class CallbackBridge extends ResultReceiver {
    private ExposeCallback callback;

    public CallbackBridge(Handler handler) {
        super(handler);
    }

    public void setCallback(ExposeCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (callback == null || resultData == null) {
            return;
        }
        if (resultCode == 1) {
            callback.onProgress(resultData.getInt("value_progress"));
        } else if (resultCode == 2) {
            callback.onStatus(resultData.getInt("value_status"), resultData.getBundle("value_extras"));
        }
    }
}
