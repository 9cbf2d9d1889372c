/*
 * Connects a SlyBridge message bus to a VideoLocalPresenter. messages() lists the four event types
 * to receive, and handlerMessage routes each incoming message to the presenter method matching the
 * type of msg.obj. The presenter is held only weakly, so this binder does not keep it alive, and
 * messages arriving after it has been collected are dropped.
 */
package com.bi.minivideo.main.camera.localvideo.presenter;

import android.os.Message;

import com.bi.minivideo.main.camera.localvideo.event.ICameraClient_hideDownloadProgressDialog_EventArgs;
import com.bi.minivideo.main.camera.localvideo.event.ICameraClient_onTranscodeVideo_EventArgs;
import com.bi.minivideo.main.camera.localvideo.event.IForeBackgroundClient_onBack2foreground_EventArgs;
import com.bi.minivideo.opt.DraftChangeEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class VideoLocalPresenter$$SlyBinder implements SlyBridge.IMessageHandler {

    private WeakReference<VideoLocalPresenter> target;
    private SlyBridge messageDispatcher;

    public VideoLocalPresenter$$SlyBinder(VideoLocalPresenter target, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void handlerMessage(Message msg) {

        // Once the presenter has been garbage collected every message is ignored.
        VideoLocalPresenter presenter = target.get();
        if(presenter == null) return;

        // The checks are independent ifs rather than else-ifs, so an object matching several types
        // would reach each matching handler.
        if (msg.obj instanceof IForeBackgroundClient_onBack2foreground_EventArgs) {
            presenter.onBack2foreground(((IForeBackgroundClient_onBack2foreground_EventArgs)msg.obj));
        }
        if (msg.obj instanceof ICameraClient_hideDownloadProgressDialog_EventArgs) {
            presenter.hideDownloadProgressDialog(((ICameraClient_hideDownloadProgressDialog_EventArgs)msg.obj));
        }
        if (msg.obj instanceof ICameraClient_onTranscodeVideo_EventArgs) {
            presenter.onTranscodeVideo(((ICameraClient_onTranscodeVideo_EventArgs)msg.obj));
        }
        if (msg.obj instanceof DraftChangeEvent) {
            presenter.onDBChange(((DraftChangeEvent)msg.obj));
        }

    }

    @Override
    public ArrayList<SlyBridge.IMessage> messages(){
        ArrayList<SlyBridge.IMessage> messages = new ArrayList<>();
        // The foreground event is registered with a different flag pair from the other three,
        // matching the scheduler = 2 that only onBack2foreground carries in its @MessageBinding.
        messages.add(new SlyBridge.IMessage(IForeBackgroundClient_onBack2foreground_EventArgs.class, false, true, 0L));
        messages.add(new SlyBridge.IMessage(ICameraClient_hideDownloadProgressDialog_EventArgs.class, true, false, 0L));
        messages.add(new SlyBridge.IMessage(ICameraClient_onTranscodeVideo_EventArgs.class, true, false, 0L));
        messages.add(new SlyBridge.IMessage(DraftChangeEvent.class, true, false, 0L));
        return messages;
    }


}
