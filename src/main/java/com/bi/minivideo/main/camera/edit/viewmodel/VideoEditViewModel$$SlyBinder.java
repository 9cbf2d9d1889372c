/*
 * Hands ExposeEvent messages from SlyBridge to a VideoEditViewModel that is held only weakly.
 * messages() declares ExposeEvent as the one class it takes. handlerMessage drops the message once
 * the view model is gone or when the payload is of another type.
 */
package com.bi.minivideo.main.camera.edit.viewmodel;

import android.os.Message;

import com.bi.baseapi.service.expose.ExposeEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

/** Message binder of VideoEditViewModel's @MessageBinding method (export progress of the draft). */
public class VideoEditViewModel$$SlyBinder implements SlyBridge.IMessageHandler {

    private final WeakReference<VideoEditViewModel> target;

    public VideoEditViewModel$$SlyBinder(VideoEditViewModel target, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(target);
    }

    @Override
    public void handlerMessage(Message msg) {
        VideoEditViewModel t = target.get();
        if (t != null && msg.obj instanceof ExposeEvent) {
            t.onExposeEvent((ExposeEvent) msg.obj);
        }
    }

    @Override
    public ArrayList<SlyBridge.IMessage> messages() {
        ArrayList<SlyBridge.IMessage> list = new ArrayList<>();
        // This is the only class listed, and it matches the one type that handlerMessage
        // dispatches.
        list.add(new SlyBridge.IMessage(ExposeEvent.class, true, false, 0L));
        return list;
    }
}
