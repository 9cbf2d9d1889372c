/*
 * Forwards a recording-start event to a weakly held video listener. onStart posts to the stored
 * Handler, and on that thread the listener gets onStartPreview if it still exists; otherwise a
 * verbose line is logged.
 */
package live.video.wrap;

import android.os.Handler;

import java.lang.ref.WeakReference;

import app.log.Logger;
import live.video.record.listener.RecordStartListener;

import tv.athena.live.vsprotocol.IATHCustomVideoListener;

public class CustomVideoListenerWrap implements RecordStartListener {
    public static WeakReference getListenerRef(CustomVideoListenerWrap owner) {
        return owner.listenerRef;
    }

    @Override
    public void onStart() {
        // There is no constructor, so handler and listenerRef must both be assigned before onStart
        // is called.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                IATHCustomVideoListener listener = (IATHCustomVideoListener)CustomVideoListenerWrap.getListenerRef(CustomVideoListenerWrap.this).get();
                if (listener != null) {
                    listener.onStartPreview();
                    return;
                }
                Logger.verbose("ATHCustomVideoListenerWrap", "onStart IATHCustomVideoListener is null.");
            }
        });
    }

    public Handler handler;
    public WeakReference<IATHCustomVideoListener> listenerRef;
}
