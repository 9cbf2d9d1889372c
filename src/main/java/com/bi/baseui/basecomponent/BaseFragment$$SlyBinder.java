package com.bi.baseui.basecomponent;

import android.os.Message;

import com.bi.baseapi.user.LoginSuccessEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

/** Message binder of BaseFragment's @MessageBinding methods (the sign-in success hook). */
public class BaseFragment$$SlyBinder implements SlyBridge.IMessageHandler {

    private WeakReference<BaseFragment> target;
    private SlyBridge messageDispatcher;

    public BaseFragment$$SlyBinder(BaseFragment target, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void handlerMessage(Message msg) {
        BaseFragment t = target.get();
        if (t == null) {
            return;
        }
        Object obj = msg.obj;
        if (obj instanceof LoginSuccessEvent) {
            t.onLoginSuc((LoginSuccessEvent) obj);
        }
    }

    @Override
    public ArrayList<SlyBridge.IMessage> messages() {
        ArrayList<SlyBridge.IMessage> list = new ArrayList<SlyBridge.IMessage>();
        list.add(new SlyBridge.IMessage(LoginSuccessEvent.class, true, false, 0L));
        return list;
    }
}
