/*
 * Routes Sly bus messages to the matching handler methods of an ExpressionEntryComponent and
 * declares which event classes it subscribes to. The component is held only through a
 * WeakReference, so the binder does not keep it alive. Once it has been collected, incoming
 * messages are dropped. handlerMessage and messages() cover the same nine event classes, so a new
 * handler must be added in both places to be registered and reached.
 */
package com.bi.minivideo.main.camera.record.game.compoent;

import android.os.Message;

import com.bi.minivideo.main.camera.record.game.event.OnCancelGameEvent;
import com.bi.minivideo.main.camera.record.game.event.OnClearSelectEvent;
import com.bi.minivideo.main.camera.record.game.event.OnDownloadCompleteEvent;
import com.bi.minivideo.main.camera.record.game.event.OnDownloadProgressEvent;
import com.bi.minivideo.main.camera.record.game.event.OnDraftResumeEvent;
import com.bi.minivideo.main.camera.record.game.event.OnExpressionDownloadErrorEvent;
import com.bi.minivideo.main.camera.record.game.event.OnHideLoadingEvent;
import com.bi.minivideo.main.camera.record.game.event.OnItemClickEvent;
import com.bi.minivideo.main.camera.record.game.event.OnShowLoadingEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class ExpressionEntryComponent$$SlyBinder implements SlyBridge.IMessageHandler {
    /**
     * Weak so that a component that is no longer referenced elsewhere can be collected even while
     * this binder is still registered with the dispatcher.
     */
    private WeakReference<ExpressionEntryComponent> target;

    /**
     * Kept from construction; no method shown here reads it.
     */
    private SlyBridge messageDispatcher;

    public ExpressionEntryComponent$$SlyBinder(ExpressionEntryComponent clazz, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(clazz);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void handlerMessage(Message msg) {
        // A null result means the component was collected, so the message is ignored rather than
        // dispatched.
        ExpressionEntryComponent clazz = target.get();
        if (clazz == null) {
            return;
        }

        {
            // Each block tests msg.obj against one event class and calls that class's handler.
            // There is no else, so every block runs its instanceof check for every message, and a
            // message whose obj matches none of the classes is silently ignored.
            Object event = msg.obj instanceof  OnDownloadProgressEvent ? (OnDownloadProgressEvent) msg.obj : null;
            if (event!= null)
                clazz.onProgressUpdate((OnDownloadProgressEvent) event);
        }

        {
            Object event = msg.obj instanceof  OnHideLoadingEvent ? (OnHideLoadingEvent) msg.obj : null;
            if (event!= null)
                clazz.onHideLoading((OnHideLoadingEvent) event);
        }

        {
            Object event = msg.obj instanceof  OnItemClickEvent ? (OnItemClickEvent) msg.obj : null;
            // The handler name is used exactly as the component declares it; renaming one side
            // without the other breaks compilation.
            if (event!= null)
                clazz.onIemClick((OnItemClickEvent) event);
        }

        {
            Object event = msg.obj instanceof  OnDraftResumeEvent? (OnDraftResumeEvent) msg.obj : null;
            if (event!= null)
                clazz.onDraftResumeComplete((OnDraftResumeEvent) event);
        }

        {
            Object event = msg.obj instanceof  OnCancelGameEvent ? (OnCancelGameEvent) msg.obj : null;
            // An OnCancelGameEvent reaches onCancleEffect, which may in turn call onClear directly
            // rather than through this binder.
            if (event!= null)
                clazz.onCancleEffect((OnCancelGameEvent) event);
        }

        {
            Object event = msg.obj instanceof  OnExpressionDownloadErrorEvent ? (OnExpressionDownloadErrorEvent) msg.obj : null;
            if (event!= null)
                clazz.onDownloadErr((OnExpressionDownloadErrorEvent) event);
        }

        {
            Object event = msg.obj instanceof  OnClearSelectEvent ? (OnClearSelectEvent) msg.obj : null;
            if (event!= null)
                clazz.onClear((OnClearSelectEvent) event);
        }

        {
            Object event = msg.obj instanceof  OnDownloadCompleteEvent ? (OnDownloadCompleteEvent) msg.obj : null;
            if (event!= null)
                clazz.onDownloadComplete((OnDownloadCompleteEvent) event);
        }

        {
            // A null msg.obj fails every instanceof test, so it reaches no handler.
            Object event = msg.obj instanceof OnShowLoadingEvent ? (OnShowLoadingEvent) msg.obj : null;
            if (event != null)
                clazz.onShowLoading((OnShowLoadingEvent) event);
        }

    }

    /**
     * Builds the subscription list. There is one IMessage per event class handled above, and all
     * nine are given identical flag arguments (true, false, 0L).
     */
    @Override
    public ArrayList<SlyBridge.IMessage> messages() {
        ArrayList<SlyBridge.IMessage> list = new ArrayList<>();
        // Added directly, unlike the rest, but it produces the same kind of entry as the blocks
        // that follow.
        list.add(new SlyBridge.IMessage(OnDownloadProgressEvent.class, true, false, 0L));
        {
            SlyBridge.IMessage message = new SlyBridge.IMessage(OnHideLoadingEvent.class, true, false, 0L);
            list.add(message);
        }
        {
            SlyBridge.IMessage message = new SlyBridge.IMessage(OnItemClickEvent.class, true, false, 0L);
            list.add(message);
        }
        {
            SlyBridge.IMessage message = new SlyBridge.IMessage(OnDraftResumeEvent.class, true, false, 0L);
            list.add(message);
        }
        {
            SlyBridge.IMessage message = new SlyBridge.IMessage(OnCancelGameEvent.class, true, false, 0L);
            list.add(message);
        }
        {
            SlyBridge.IMessage message = new SlyBridge.IMessage(OnExpressionDownloadErrorEvent.class, true, false, 0L);
            list.add(message);
        }
        {
            SlyBridge.IMessage message = new SlyBridge.IMessage(OnClearSelectEvent.class, true, false, 0L);
            list.add(message);
        }
        {
            SlyBridge.IMessage message = new SlyBridge.IMessage(OnDownloadCompleteEvent.class, true, false, 0L);
            list.add(message);
        }
        {
            SlyBridge.IMessage message = new SlyBridge.IMessage(OnShowLoadingEvent.class, true, false, 0L);
            list.add(message);
        }
        // A fresh list is returned on each call.
        return list;
    }

}
