/*
 * Delivers OnItemClickEvent messages posted through Sly to GameComponent.onItemClickEvent, and
 * keeps only a weak reference to the component.
 */
package com.bi.minivideo.main.camera.record.game.compoent;

import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

/** Message binder of GameComponent's @MessageBinding methods, in the form the Sly processor generates. */
public class GameComponent$$SlyBinder implements SlyBridge.IMessageHandler {

    private WeakReference<GameComponent> target;
    private SlyBridge messageDispatcher;

    public GameComponent$$SlyBinder(GameComponent instance, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(instance);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void handlerMessage(Message message) {
        GameComponent instance = target.get();
        // Once the component has been collected, every message stops here unhandled.
        if (instance == null) return;

        // The event type is written fully qualified here and in messages() instead of being
        // imported, and both places must name the same class.
        if (message.obj instanceof com.bi.minivideo.main.camera.record.game.event.OnItemClickEvent) {
            instance.onItemClickEvent((com.bi.minivideo.main.camera.record.game.event.OnItemClickEvent) message.obj);
        }
    }

    @Override
    public ArrayList<SlyBridge.IMessage> messages() {
        ArrayList<SlyBridge.IMessage> iMessages = new ArrayList<>();
        // This is the only declared type, and it matches the single check in handlerMessage.
        iMessages.add(new SlyBridge.IMessage(com.bi.minivideo.main.camera.record.game.event.OnItemClickEvent.class, true, false, 0l));
        return iMessages;
    }
}
