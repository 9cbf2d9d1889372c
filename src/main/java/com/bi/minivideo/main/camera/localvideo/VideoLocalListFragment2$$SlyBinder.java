/*
 * Delivers the two message types listed by messages() to a VideoLocalListFragment2 that is held
 * only weakly. Each page of the local-video scan goes to onQueryLocalVideos, and each removal of a
 * picked item goes to onItemRemove. Messages that arrive once the fragment is gone are ignored, as
 * are payloads of any other type.
 */
package com.bi.minivideo.main.camera.localvideo;

import android.os.Message;

import com.bi.minivideo.main.camera.localvideo.event.ICameraClient_onQueryLocalVideos_EventArgs;
import com.bi.minivideo.main.camera.localvideo.event.IVideoItemRemoveEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

/** Message binder of VideoLocalListFragment2's @MessageBinding methods (the local-video scan's pages, item removal). */
public class VideoLocalListFragment2$$SlyBinder implements SlyBridge.IMessageHandler {

    /**
     * Weak, so a pending message can never keep a finished fragment alive.
     */
    private final WeakReference<VideoLocalListFragment2> target;

    public VideoLocalListFragment2$$SlyBinder(VideoLocalListFragment2 target, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(target);
    }

    @Override
    public void handlerMessage(Message msg) {
        VideoLocalListFragment2 t = target.get();
        if (t == null) {
            return;
        }
        // The payload's runtime type picks which of the two fragment methods runs.
        if (msg.obj instanceof ICameraClient_onQueryLocalVideos_EventArgs) {
            t.onQueryLocalVideos((ICameraClient_onQueryLocalVideos_EventArgs) msg.obj);
        } else if (msg.obj instanceof IVideoItemRemoveEvent) {
            t.onItemRemove((IVideoItemRemoveEvent) msg.obj);
        }
    }

    @Override
    public ArrayList<SlyBridge.IMessage> messages() {
        ArrayList<SlyBridge.IMessage> list = new ArrayList<>();
        list.add(new SlyBridge.IMessage(ICameraClient_onQueryLocalVideos_EventArgs.class, true, false, 0L));
        list.add(new SlyBridge.IMessage(IVideoItemRemoveEvent.class, true, false, 0L));
        return list;
    }
}
