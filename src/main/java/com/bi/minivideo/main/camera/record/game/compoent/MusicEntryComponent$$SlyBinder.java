/*
 * Routes Sly bus messages to a MusicEntryComponent: messages() lists the six event classes it
 * handles, and handlerMessage casts msg.obj to whichever of them it is and calls the matching
 * handler on the component. The component is held only through a weak reference, so once it has
 * been collected every message is dropped.
 */
package com.bi.minivideo.main.camera.record.game.compoent;

import android.os.Message;

import com.bi.minivideo.main.camera.record.game.event.OnHideLoadingEvent;
import com.bi.minivideo.main.camera.record.game.event.OnMusicDownloadErrorEvent;
import com.bi.minivideo.main.camera.record.game.event.OnMusicDownloadStartEvent;
import com.bi.minivideo.main.camera.record.game.event.OnMusicDownloadingEvent;
import com.bi.minivideo.main.camera.record.game.event.OnMusicReadyEvent;
import com.bi.minivideo.main.camera.record.game.event.OnShowLoadingEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class MusicEntryComponent$$SlyBinder implements SlyBridge.IMessageHandler {
  private WeakReference<MusicEntryComponent> target;

  private SlyBridge messageDispatcher;

  public MusicEntryComponent$$SlyBinder(MusicEntryComponent target, SlyBridge messageDispatcher) {
    this.target = new WeakReference<MusicEntryComponent>(target);
    this.messageDispatcher = messageDispatcher;
  }

  @Override
  public void handlerMessage(Message msg) {
    MusicEntryComponent target = this.target.get();
    if(target == null) return ;
    // The checks are separate ifs rather than else-if, so an object that is an instance of several
    // listed types would reach each matching handler, in this order.
    if(msg.obj instanceof OnMusicDownloadingEvent) {
        target.onProgressUpdate((OnMusicDownloadingEvent)msg.obj);
    }
    if(msg.obj instanceof OnMusicDownloadErrorEvent) {
        target.onDownloadErr((OnMusicDownloadErrorEvent)msg.obj);
    }
    if(msg.obj instanceof OnShowLoadingEvent) {
        target.onShowLoading((OnShowLoadingEvent)msg.obj);
    }
    if(msg.obj instanceof OnMusicReadyEvent) {
        target.onDownloadComplete((OnMusicReadyEvent)msg.obj);
    }
    if(msg.obj instanceof OnMusicDownloadStartEvent) {
        target.onDownloadStart((OnMusicDownloadStartEvent)msg.obj);
    }
    if(msg.obj instanceof OnHideLoadingEvent) {
        target.onHideLoading((OnHideLoadingEvent)msg.obj);
    }
  }

  @Override
  public ArrayList<SlyBridge.IMessage> messages() {
    ArrayList<SlyBridge.IMessage> msgs=new ArrayList<SlyBridge.IMessage>();
    // Every entry registers one class with the same flag values, in the same order as the branches
    // in handlerMessage; a new event type needs both an entry here and a branch there.
    msgs.add(new SlyBridge.IMessage(OnMusicDownloadingEvent.class, true, false, 0));
    msgs.add(new SlyBridge.IMessage(OnMusicDownloadErrorEvent.class, true, false, 0));
    msgs.add(new SlyBridge.IMessage(OnShowLoadingEvent.class, true, false, 0));
    msgs.add(new SlyBridge.IMessage(OnMusicReadyEvent.class, true, false, 0));
    msgs.add(new SlyBridge.IMessage(OnMusicDownloadStartEvent.class, true, false, 0));
    msgs.add(new SlyBridge.IMessage(OnHideLoadingEvent.class, true, false, 0));
    return msgs;
  }
}
