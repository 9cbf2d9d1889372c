/*
 * Base for a unit of work run as a Runnable that also receives ExposeCallback events, forwarding
 * them to an optional outer callback until it is cancelled. It binds a Handler to the constructing
 * thread's Looper and builds a CallbackBridge on it whose callback is this task.
 */
package app.expose;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bi.minivideo.expose.CallbackBridge;
import com.bi.minivideo.opt.LocalVideo;
import com.yy.mobile.util.log.MLog;

import androidx.annotation.CallSuper;

public abstract class ExposeTask implements Runnable, ExposeCallback {
    public final LocalVideo video;

    public final Handler handler;
    public final CallbackBridge bridge;

    public ExposeCallback callback;
    public boolean cancelled = false;

    public ExposeTask(LocalVideo publish) {
        this.video = publish;

        // The constructing thread must have a Looper; the handler stays bound to that thread.
        this.handler = new Handler(Looper.myLooper());
        this.bridge = new CallbackBridge(handler);
        this.bridge.setCallback(this);
    }

    @Override
    @CallSuper
    public void onStatus(final int status, Bundle bundle) {
        // Once cancelled is set, no status or progress reaches the outer callback; subclasses
        // check again after calling super.
        if (isCancelled()) {
            return;
        }
        if (callback != null) {
            callback.onStatus(status, bundle);
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCallback(ExposeCallback callback) {
        this.callback = callback;
    }

    @CallSuper
    public void onStart() {
    }

    @CallSuper
    public void onError() {
    }

    /**
     * Success.
     *
     * @param bundle bundle
     */
    @CallSuper
    public void onSuccess(Bundle bundle) { //NOSONAR
    }

    /**
     * progress update.
     *
     * @param progress progress value.
     */
    @Override
    @CallSuper
    public void onProgress(final int progress) {
        MLog.info("ExposeTask", "onProgress " + progress + "isCancel() " + isCancelled());
        if (isCancelled()) {
            return;
        }
        MLog.info("ExposeTask", "onProgress callback == null " + (callback == null));
        if (callback != null) {
            callback.onProgress(progress);
        }
    }
}
