/*
 * Routes messages delivered through SlyBridge to a MusicAdapter. messages() lists the two event
 * classes this handler takes, and handlerMessage checks the payload's type and calls the matching
 * adapter method. The adapter is held only weakly, so a message that arrives after the adapter is
 * gone is dropped.
 */
package com.bi.minivideo.main.camera.edit.music;

import android.os.Message;

import com.bi.musicstore.music.downloader.MSDownloadStateChangedEvent;
import com.bi.musicstore.music.player.MSPlayerPreparedEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

/** Message binder of MusicAdapter's @MessageBinding methods (the edit screen's music downloads and player). */
public class MusicAdapter$$SlyBinder implements SlyBridge.IMessageHandler {

    /**
     * Weak, so this binder never keeps the adapter and its views alive; once the reference is
     * cleared, handlerMessage returns without doing anything.
     */
    private final WeakReference<MusicAdapter> target;

    public MusicAdapter$$SlyBinder(MusicAdapter target, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(target);
    }

    @Override
    public void handlerMessage(Message msg) {
        MusicAdapter t = target.get();
        if (t == null) {
            return;
        }
        // The payload's runtime type picks the method, and a payload of any other type is ignored.
        if (msg.obj instanceof MSDownloadStateChangedEvent) {
            t.refreshMusicDownloadState((MSDownloadStateChangedEvent) msg.obj);
        } else if (msg.obj instanceof MSPlayerPreparedEvent) {
            t.onMusicPrepareState((MSPlayerPreparedEvent) msg.obj);
        }
    }

    @Override
    public ArrayList<SlyBridge.IMessage> messages() {
        ArrayList<SlyBridge.IMessage> list = new ArrayList<>();
        list.add(new SlyBridge.IMessage(MSDownloadStateChangedEvent.class, true, false, 0L));
        list.add(new SlyBridge.IMessage(MSPlayerPreparedEvent.class, true, false, 0L));
        return list;
    }
}
