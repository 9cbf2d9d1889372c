/*
 * Forwards each DraftChangeEvent from the dispatcher to the activity's onDBChange, and registers
 * that one message type in messages().
 */
package com.bi.minivideo.main.camera.edit;

import android.os.Message;

import com.bi.minivideo.opt.DraftChangeEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class EditActivity$$SlyBinder implements SlyBridge.IMessageHandler {
    /**
     * Held weakly so a finished activity can still be collected; after that, handlerMessage does
     * nothing.
     */
    private WeakReference<EditActivity> target;
    private SlyBridge messageDispatcher;

    public EditActivity$$SlyBinder(EditActivity target, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void handlerMessage(Message message) {
        EditActivity t = target.get();
        if (t == null) {
            return;
        }
        // Any other message object is ignored.
        if (message.obj instanceof DraftChangeEvent) {
            t.onDBChange((DraftChangeEvent) message.obj);
        }
    }

    @Override
    public ArrayList<SlyBridge.IMessage> messages() {
        ArrayList<SlyBridge.IMessage> list = new ArrayList<>();
        list.add(new SlyBridge.IMessage(DraftChangeEvent.class, true, false, 0L));
        return list;
    }
}
