/*
 * Routes messages from the bus to a PreloadComponent. messages() registers the three event classes
 * this binder accepts, and handlerMessage() checks the type of each message's payload and calls
 * the matching component method. The component is held weakly, so once it has been collected every
 * message is dropped.
 */
package com.bi.minivideo.main.camera.record.game;

import android.os.Message;

import com.bi.minivideo.main.camera.record.game.event.OnDownloadCompleteEvent;
import com.bi.minivideo.main.camera.record.game.event.OnExpressionDownloadErrorEvent;
import com.bi.minivideo.main.camera.record.game.event.OnExpressionUnderCarriEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class PreloadComponent$$SlyBinder implements SlyBridge.IMessageHandler {


    /**
     * The binder never keeps the component reachable, so handlerMessage() must check for a cleared
     * reference before dispatching.
     */
    private WeakReference<PreloadComponent> target;

    private SlyBridge messageDispatcher;

    public PreloadComponent$$SlyBinder(PreloadComponent target, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void handlerMessage(Message msg) {
        PreloadComponent ctn = target.get();

        if (ctn == null) {
            return;
        }


        // These checks are separate ifs rather than else-ifs, so every handler whose event type
        // matches the payload runs.
        if (msg.obj instanceof OnExpressionUnderCarriEvent) {
            ctn.onExpressionUnderCarriage((OnExpressionUnderCarriEvent) msg.obj);
        }


        if (msg.obj instanceof OnExpressionDownloadErrorEvent) {
            ctn.onDownloadErr((OnExpressionDownloadErrorEvent) msg.obj);
        }


        if (msg.obj instanceof OnDownloadCompleteEvent) {
            ctn.onFinishDown((OnDownloadCompleteEvent) msg.obj);
        }
    }

    @Override
    public ArrayList<SlyBridge.IMessage> messages() {
        // Each entry registers one event class. A new handler needs both an entry here and a
        // branch in handlerMessage().
        ArrayList<SlyBridge.IMessage> messages = new ArrayList<>();


        messages.add(new SlyBridge.IMessage(OnExpressionUnderCarriEvent.class, true, false, 0));
        messages.add(new SlyBridge.IMessage(OnExpressionDownloadErrorEvent.class, true, false, 0));
        messages.add(new SlyBridge.IMessage(OnDownloadCompleteEvent.class, true, false, 0));
        return messages;
    }

}
