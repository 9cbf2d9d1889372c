/*
 * Bridges a text callback to up to two gift-effect listeners. onText posts a Runnable to the
 * stored Handler. On that thread, each listener still reachable through its weak reference
 * receives onComplete with the same text. Because the references are weak, either listener can be
 * collected while the wrapper is still held, and a collected listener is simply skipped.
 */
package live.video.wrap;

import android.os.Handler;

import app.ar.filter.TextCallback;

import java.lang.ref.WeakReference;

import tv.athena.live.vsprotocol.IATHPlayARGiftEffectListener;

import app.log.Logger;

/**
 * for IATHPlayARGiftEffectListener
 */
public class ArGiftEffectListenerWrap implements TextCallback {
    public static WeakReference getFallbackListenerRef(ArGiftEffectListenerWrap owner) {
        return owner.fallbackListenerRef;
    }

    public static WeakReference getListenerRef(ArGiftEffectListenerWrap owner) {
        return owner.listenerRef;
    }

    @Override
    public void onText(final String result) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // The fallback listener is notified first, and a collected one is skipped
                // silently.
                IATHPlayARGiftEffectListener listener = (IATHPlayARGiftEffectListener) ArGiftEffectListenerWrap.getFallbackListenerRef(ArGiftEffectListenerWrap.this).get();
                if (listener != null) {
                    listener.onComplete(result);
                }
                // Only a missing primary listener is logged, even when the fallback did run.
                listener = (IATHPlayARGiftEffectListener) ArGiftEffectListenerWrap.getListenerRef(ArGiftEffectListenerWrap.this).get();
                if (listener != null) {
                    listener.onComplete(result);
                    return;
                }
                Logger.verbose("ATHPlayARGiftEffectListenerWrap", "onOFEffectAnimationStop called, but IATHPlayARGiftEffectListener is null.");
            }
        });
    }

    /**
     * Holds both listeners through weak references.
     * @param listener
     */
    public ArGiftEffectListenerWrap(Handler handler, IATHPlayARGiftEffectListener listener, IATHPlayARGiftEffectListener fallback) {
        this.handler = handler;
        // The listener argument becomes the primary reference and fallback becomes the other.
        // EffectUpdateTask passes its start and stop listeners in that order.
        this.listenerRef = new WeakReference<>(listener);
        this.fallbackListenerRef = new WeakReference<>(fallback);
    }

    public WeakReference<IATHPlayARGiftEffectListener> fallbackListenerRef;
    public Handler handler;
    public WeakReference<IATHPlayARGiftEffectListener> listenerRef;
}
