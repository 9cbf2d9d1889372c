/*
 * Routes Sly messages to RecordGameComponent: an OnCancelGameEvent, which
 * EnterGameManager.cancelGame posts, goes to onClear, and an OnSelectGameEvent goes to onIemClick.
 * The component is held weakly, and messages() declares the same two types.
 */
package com.bi.minivideo.main.camera.record.component.game;

import android.os.Message;

import com.bi.minivideo.main.camera.record.game.event.OnCancelGameEvent;
import com.bi.minivideo.main.camera.record.game.event.OnSelectGameEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class RecordGameComponent$$SlyBinder implements SlyBridge.IMessageHandler {
  /**
   * Held weakly so the dispatcher does not keep a destroyed component alive.
   */
  private WeakReference<RecordGameComponent> target;

  private SlyBridge messageDispatcher;

  public RecordGameComponent$$SlyBinder(RecordGameComponent target, SlyBridge messageDispatcher) {
    this.target = new WeakReference<RecordGameComponent>(target);
    this.messageDispatcher = messageDispatcher;
  }

  @Override
  public void handlerMessage(Message msg) {
    RecordGameComponent target = this.target.get();
    // A collected component ends handling here, and the message is dropped.
    if(target == null) return ;
    if(msg.obj instanceof OnCancelGameEvent) {
        target.onClear((OnCancelGameEvent)msg.obj);
    }
    if(msg.obj instanceof OnSelectGameEvent) {
        target.onIemClick((OnSelectGameEvent)msg.obj);
    }
  }

  @Override
  public ArrayList<SlyBridge.IMessage> messages() {
    ArrayList<SlyBridge.IMessage> msgs=new ArrayList<SlyBridge.IMessage>();
    // These entries pass the same extra arguments as every other binder here, and their order
    // follows the checks in handlerMessage.
    msgs.add(new SlyBridge.IMessage(OnCancelGameEvent.class, true, false, 0));
    msgs.add(new SlyBridge.IMessage(OnSelectGameEvent.class, true, false, 0));
    return msgs;
  }
}
