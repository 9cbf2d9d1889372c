/*
 * Routes SlyBridge messages to a BaseActivity. messages() declares four event classes, and
 * handlerMessage tests the message object against each type and calls the matching activity
 * handler. The activity is held through a weak reference, so the binder does not keep a finished
 * screen alive.
 */
package com.bi.baseui.basecomponent;

import android.os.Message;

import com.bi.baseapi.app.AppForeGroundStateEvent;
import com.bi.baseapi.user.KickOffEvent;
import com.bi.baseapi.user.LoginFailEvent;

import app.common.event.lifecycle.ExitApplicationEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class BaseActivity$$SlyBinder implements SlyBridge.IMessageHandler {


    private WeakReference<BaseActivity> target;
    private SlyBridge messageDispatcher;

    public BaseActivity$$SlyBinder(BaseActivity target, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void handlerMessage(Message msg) {
        // Once the activity has been collected, every message is dropped silently.
        BaseActivity t = target.get();
        if (t == null) {
            return;
        }
        {
            // Each block tests the same msg.obj on its own; an object that matches none of the
            // four types does nothing.
            Object obj = msg.obj;
            if (obj instanceof ExitApplicationEvent) {
                t.onExitApplication((ExitApplicationEvent) obj);
            }
        }

        {
            Object obj = msg.obj;
            if (obj instanceof KickOffEvent) {
                t.onKickOff((KickOffEvent) obj);
            }
        }

        {
            Object obj = msg.obj;
            if (obj instanceof LoginFailEvent) {
                t.onLoginFail((LoginFailEvent) obj);
            }
        }

        {
            Object obj = msg.obj;
            if (obj instanceof AppForeGroundStateEvent) {
                t.onAppForegroundStateChanged((AppForeGroundStateEvent) obj);
            }
        }

    }

    @Override
    public ArrayList<SlyBridge.IMessage> messages() {
        // Lists the four event types this binder accepts, all with identical extra arguments;
        // handlerMessage needs a matching branch for each type listed here.
        ArrayList<SlyBridge.IMessage> list = new ArrayList<SlyBridge.IMessage>();
        list.add(new SlyBridge.IMessage(ExitApplicationEvent.class, true, false, 0L));
        list.add(new SlyBridge.IMessage(KickOffEvent.class, true, false, 0L));
        list.add(new SlyBridge.IMessage(LoginFailEvent.class, true, false, 0L));
        list.add(new SlyBridge.IMessage(AppForeGroundStateEvent.class, true, false, 0L));
        return list;
    }


}
