/*
 * Routes dispatcher messages to a WebIcon. messages() declares the single message type it wants,
 * and handlerMessage passes each LoadCmdDataSuccessEvent to the icon's onWebResult.
 */
package com.bi.minivideo.main.camera.component;

import android.os.Message;

import com.bi.minivideo.main.camera.edit.globalres.LoadCmdDataSuccessEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class WebIcon$$SlyBinder implements SlyBridge.IMessageHandler {

    /**
     * Held weakly so the binding does not keep the icon alive; once the icon is collected,
     * messages are dropped.
     */
    private WeakReference<WebIcon> target;
    private SlyBridge messageDispatcher;

    public WebIcon$$SlyBinder(WebIcon target, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void handlerMessage(Message msg) {
        WebIcon t = target.get();
        if (t == null) {
            return;
        }
        Object obj = msg.obj;
        // Any other message object is ignored.
        if (obj instanceof LoadCmdDataSuccessEvent) {
            t.onWebResult((LoadCmdDataSuccessEvent) obj);
        }
    }

    @Override
    public ArrayList<SlyBridge.IMessage> messages() {
        // onWebResult is bound with scheduler = 0 (main thread).
        ArrayList<SlyBridge.IMessage> list = new ArrayList<SlyBridge.IMessage>();
        list.add(new SlyBridge.IMessage(LoadCmdDataSuccessEvent.class, true, false, 0L));
        return list;
    }
}
