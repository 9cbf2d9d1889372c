/*
 * Routes two expression messages to ExpressionComponent: the success type goes to
 * onExpressionSuccess, and the unpacked-sticker type goes to decompressFaceStickerFileSuccess. The
 * component is held weakly, so messages that arrive after it is collected are dropped, and
 * messages() declares the same two types.
 */
package com.bi.minivideo.main.camera.record.expression;

import android.os.Message;

import com.bi.minivideo.main.events.IExpressionClient_decompressFaceStickerFileSuccess_EventArgs;
import com.bi.minivideo.main.events.IExpressionClient_onExpressionSuccess_EventArgs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

/**
 * Routes Sly messages to a sticker tab by their argument type.
 */
public class ExpressionComponent$$SlyBinder implements SlyBridge.IMessageHandler {
    private WeakReference<ExpressionComponent> target;
    private SlyBridge messageDispatcher;

    public ExpressionComponent$$SlyBinder(ExpressionComponent target, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void handlerMessage(Message msg) {
        ExpressionComponent host = this.target.get();
        if (host != null) {
            // These are independent checks rather than an else-if, so an object that was an
            // instance of both classes would be passed to both methods in this order.
            if (msg.obj instanceof IExpressionClient_onExpressionSuccess_EventArgs) {
                host.onExpressionSuccess((IExpressionClient_onExpressionSuccess_EventArgs) msg.obj);
            }
            if (msg.obj instanceof IExpressionClient_decompressFaceStickerFileSuccess_EventArgs) {
                host.decompressFaceStickerFileSuccess((IExpressionClient_decompressFaceStickerFileSuccess_EventArgs) msg.obj);
            }
        }
    }

    @Override
    public ArrayList<SlyBridge.IMessage> messages() {
        ArrayList<SlyBridge.IMessage> messages = new ArrayList<>();
        messages.add(new SlyBridge.IMessage(IExpressionClient_onExpressionSuccess_EventArgs.class, true, false, 0L));
        // ExpressionViewDelegate's binder lists the same unpacked-sticker type, and that binder's
        // handler also clears the core's processing flag.
        messages.add(new SlyBridge.IMessage(IExpressionClient_decompressFaceStickerFileSuccess_EventArgs.class, true, false, 0L));
        return messages;
    }
}
