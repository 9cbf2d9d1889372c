/*
 * Routes messages from the SlyBridge dispatcher to a GameTypeComponent. messages() lists the three
 * event classes this handler accepts. handlerMessage tests message.obj against each class and
 * calls the matching update, scroll or refresh method on the component.
 */
package com.bi.minivideo.main.camera.record.game.compoent;

import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class GameTypeComponent$$SlyBinder implements SlyBridge.IMessageHandler {

    /**
     * Held weakly, so this binder alone does not keep the fragment from being garbage collected.
     */
    private WeakReference<GameTypeComponent> target;
    private SlyBridge messageDispatcher;

    public GameTypeComponent$$SlyBinder(GameTypeComponent instance, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(instance);

        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void handlerMessage(Message message) {
        GameTypeComponent instance = target.get();
        // Once the component has been collected, every message is dropped.
        if (instance == null) return;

        // The three checks are independent ifs rather than else-if, so every check that matches
        // runs its handler.
        if (message.obj instanceof com.bi.minivideo.main.camera.record.game.event.OnUpdateItemEvent) {
            instance.onUpdateItem((com.bi.minivideo.main.camera.record.game.event.OnUpdateItemEvent) message.obj);
        }
        if (message.obj instanceof com.bi.minivideo.main.camera.record.game.event.OnScrollToPositionEvent) {
            instance.onScrollToPosition((com.bi.minivideo.main.camera.record.game.event.OnScrollToPositionEvent) message.obj);
        }
        if (message.obj instanceof com.bi.minivideo.main.camera.record.game.event.OnUpdateAllEvent) {
            instance.onSelectUpdate((com.bi.minivideo.main.camera.record.game.event.OnUpdateAllEvent) message.obj);
        }
    }

    @Override
    public ArrayList<SlyBridge.IMessage> messages() {
        // A new list is built on every call, naming the same three event classes that
        // handlerMessage dispatches.
        ArrayList<SlyBridge.IMessage> iMessages = new ArrayList<>();
        iMessages.add(new SlyBridge.IMessage(com.bi.minivideo.main.camera.record.game.event.OnUpdateItemEvent.class, true, false, 0l));
        iMessages.add(new SlyBridge.IMessage(com.bi.minivideo.main.camera.record.game.event.OnScrollToPositionEvent.class, true, false, 0l));
        iMessages.add(new SlyBridge.IMessage(com.bi.minivideo.main.camera.record.game.event.OnUpdateAllEvent.class, true, false, 0l));
        return iMessages;
    }
}
