/*
 * Delivers bus messages to an ExpressionContainerComponent. messages() declares the two event
 * argument types this binder accepts. handlerMessage tests each incoming message object against
 * those types and calls the matching host method. The host is held weakly, so once the component
 * has been collected, incoming messages are dropped.
 */
package com.bi.minivideo.main.camera.record.expression;

import android.os.Message;

import com.bi.minivideo.main.events.IExpressionClient_onExpressionTypeError_EventArgs;
import com.bi.minivideo.main.events.IExpressionClient_onExpressionTypeSuccess_EventArgs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class ExpressionContainerComponent$$SlyBinder implements SlyBridge.IMessageHandler {
    /**
     * A weak reference, so the binder does not keep a destroyed component alive; get() returns
     * null after collection.
     */
    private WeakReference<ExpressionContainerComponent> target;
    private SlyBridge messageDispatcher;

    public ExpressionContainerComponent$$SlyBinder(ExpressionContainerComponent target, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void handlerMessage(Message msg) {
        ExpressionContainerComponent host = (ExpressionContainerComponent)this.target.get();
        if(host != null) {
            Object args;
            if(msg.obj instanceof IExpressionClient_onExpressionTypeSuccess_EventArgs) {
                args = (IExpressionClient_onExpressionTypeSuccess_EventArgs)msg.obj;
                host.onExpressionTypeSuccess((IExpressionClient_onExpressionTypeSuccess_EventArgs)args);
            }

            // The two checks are independent rather than else-if, and an object matching neither
            // type is ignored.
            if(msg.obj instanceof IExpressionClient_onExpressionTypeError_EventArgs) {
                args = (IExpressionClient_onExpressionTypeError_EventArgs)msg.obj;
                host.onExpressionTypeError((IExpressionClient_onExpressionTypeError_EventArgs)args);
            }

        }
    }

    @Override
    public ArrayList<SlyBridge.IMessage> messages() {
        ArrayList<SlyBridge.IMessage> messages = new ArrayList<>();
        // Each entry registers one event class; routing does not depend on this order, since
        // handlerMessage dispatches by instanceof.
        messages.add(new SlyBridge.IMessage(IExpressionClient_onExpressionTypeSuccess_EventArgs.class, true, false, 0L));
        messages.add(new SlyBridge.IMessage(IExpressionClient_onExpressionTypeError_EventArgs.class, true, false, 0L));
        return messages;
    }
}
