/*
 * Delivers Sly messages carrying a FilterItemAddEvent to BottomFilterFragment.onFilterItemAdd
 * through a weak reference to the fragment.
 */
package com.bi.minivideo.main.camera.record.beauty;

import android.os.Message;

import com.bi.minivideo.main.camera.filter.event.FilterItemAddEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

/** Message binder of BottomFilterFragment's @MessageBinding method (the edit screen's filter panel: a filter made ready is added to its list). */
public class BottomFilterFragment$$SlyBinder implements SlyBridge.IMessageHandler {

    private final WeakReference<BottomFilterFragment> target;

    public BottomFilterFragment$$SlyBinder(BottomFilterFragment target, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(target);
    }

    @Override
    public void handlerMessage(Message msg) {
        BottomFilterFragment t = target.get();
        // Both conditions must hold, so a collected fragment or any other message object leaves
        // the message unhandled without an error.
        if (t != null && msg.obj instanceof FilterItemAddEvent) {
            t.onFilterItemAdd((FilterItemAddEvent) msg.obj);
        }
    }

    @Override
    public ArrayList<SlyBridge.IMessage> messages() {
        ArrayList<SlyBridge.IMessage> list = new ArrayList<>();
        // Declares FilterItemAddEvent as the only type this binder takes, which matches the check
        // in handlerMessage.
        list.add(new SlyBridge.IMessage(FilterItemAddEvent.class, true, false, 0L));
        return list;
    }
}
