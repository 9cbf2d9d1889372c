/*
 * Routes SlyBridge messages to a VideoLocalActivity that is held only weakly, so a pending message
 * neither keeps a finished activity alive nor reaches it once it has been collected. messages()
 * registers interest in FinishActivityEvent alone. handlerMessage passes a message carrying that
 * event to onFinishAcitivty and drops any other payload.
 */
package com.bi.minivideo.main.camera.localvideo;

import android.os.Message;

import app.core.video.main.event.FinishActivityEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class VideoLocalActivity$$SlyBinder implements SlyBridge.IMessageHandler {

    private SlyBridge messageDispatcher;

    private WeakReference<VideoLocalActivity> target;

    public VideoLocalActivity$$SlyBinder(VideoLocalActivity target, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void handlerMessage(Message msg) {

        VideoLocalActivity target = this.target.get();

        if (target == null) {
            return;
        }

        if (msg.obj instanceof FinishActivityEvent) {
            target.onFinishAcitivty((FinishActivityEvent) msg.obj);
            return;
        }
    }

    @Override
    public ArrayList<SlyBridge.IMessage> messages() {
        ArrayList<SlyBridge.IMessage> messageList = new ArrayList<>();
        messageList.add(new SlyBridge.IMessage(FinishActivityEvent.class, true, false, 0L));
        return messageList;
    }

}
